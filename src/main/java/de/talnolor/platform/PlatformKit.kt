package de.talnolor.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import de.talnolor.common.R
import de.talnolor.positioning.LocationService
import de.talnolor.utils.AppUtils
import java.util.Locale

/**
 * Class that provides access to platform-specific functionality.
 * It hides all differences behind a shared interface.
 */
abstract class PlatformKit {

    /**
     * @return the version of the services or "missing"
     */
    abstract fun getServicesVersion(context: Context): String

    /** Prefix for the services version */
    abstract fun getServicesVersionPrefix(context: Context, preferDeviceLocale: Boolean): String

    /** @return the current platform */
    abstract val platform: Platform

    /**
     * @param context               the context.
     * @param appId                 the app-id
     * @param fallbackToWebStore    if the store app could not be opened, opens the web-store.
     * @param flags                 {@link android.content.Intent Intent} flags for
     * launching the store activity.
     * @return true if store could be opened.
     */
    open fun openStoreForApp(
        context: Context,
        appId: String,
        fallbackToWebStore: Boolean = false,
        flags: Int = 0
    ): Boolean {
        // `&&` binds tighter than `||`, so the web store is tried only when the store app URL
        // could not be opened and fallbackToWebStore is true. The app id is appended as-is, e.g.
        // storeAppUrl + "com.example.app".
        return AppUtils.viewUrl(
            context, storeAppUrl + appId, flags
        ) || fallbackToWebStore && AppUtils.viewUrl(context, storeWebUrl + appId, flags)
    }

    /** Starts an intent to launch the platform store to review the own app. */
    abstract fun openStoreReview(activity: Activity)

    /** @return the App-Store or Play-Store URL. */
    abstract val storeAppUrl: String

    /** @return the App-Store or Play-Store URL for web. */
    abstract val storeWebUrl: String

    /** @return the location service (null if unsupported) */
    abstract fun getLocationService(context: Context): LocationService?

    /** The error-message to be displayed when gps is off */
    abstract val locationServiceErrorMessageId: Int

    /**
     * @param context               the context.
     * @param resId                 the resource-id
     * @param preferDeviceLanguage, prefer to use the device language
     *                              or prefer English otherwise
     * @return the most appropriate translation
     */
    fun getLocalizedString(context: Context, resId: Int, preferDeviceLanguage: Boolean): String {
        // With preferDeviceLanguage false the string is always looked up in English, whatever the
        // device language.
        val language = if (preferDeviceLanguage) context.resources.configuration.locale
        else Locale.ENGLISH

        // A copy is changed so the configuration of the passed context's resources stays
        // untouched.
        val newConfiguration = Configuration(context.resources.configuration)
        newConfiguration.setLocale(language)

        // createConfigurationContext returns a separate context, so the locale override applies
        // only to this one lookup.
        return context.createConfigurationContext(newConfiguration).getString(resId)
    }

    /** @return true if the store is available on the device. */
    fun isStoreAvailable(context: Context): Boolean {
        // Resolves the bare store URL without an app id. MATCH_DEFAULT_ONLY counts only activities
        // that startActivity would also reach.
        return (context.packageManager.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(storeAppUrl)),
            PackageManager.MATCH_DEFAULT_ONLY
        ) != null)
    }

    /** Shows a dialog to load the location settings. */
    fun showLocationServiceErrorDialog(context: Context) {
        // The builder needs a context that can show a dialog window, normally an Activity.
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.haf_gps_off_title)
        builder.setMessage(locationServiceErrorMessageId)
        builder.setPositiveButton(R.string.haf_yes) { _, _ ->
            // Launches the system location settings.
            val settings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // startActivity throws if no activity handles the location settings intent. The
            // exception is swallowed, so pressing the button then does nothing.
            try {
                context.startActivity(settings)
            } catch (e: Exception) {
                // ignore
            }
        }
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(R.string.haf_no, null)
        builder.show()
    }
}
