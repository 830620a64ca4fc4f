/*
 * Implements the Play Store and Google Play services flavour of PlatformKit. The two store URL
 * prefixes feed the base class's openStoreForApp and isStoreAvailable. getLocationService hands
 * out one shared FusedGoogleLocationService, and only while Play services report SUCCESS. The
 * version and prefix methods describe the installed Play services package for display, with the
 * prefix localized through the base class's getLocalizedString.
 */
package de.talnolor.platform

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import de.talnolor.positioning.LocationService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlatformKitImpl : PlatformKit() {

    override val platform = Platform.GOOGLE

    override val storeAppUrl = "market://details?id="

    override val storeWebUrl = "https://play.google.com/store/apps/details?id="

    override fun openStoreReview(activity: Activity) {
        // With the fallback enabled, the https store page is opened when no app handles the market
        // URL.
        openStoreForApp(activity, activity.packageName, fallbackToWebStore = true)
    }

    override fun getLocationService(context: Context): LocationService? {
        var locationService: FusedGoogleLocationService? = null
        // The shared instance is created and returned only when this check returns SUCCESS. Otherwise
        // the result is null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS) {
            // The shared instance outlives the caller, so it is built from the application context
            // rather than the caller's Activity.
            val applicationContext = context.applicationContext
            // lazily creates the shared instance
            synchronized(FusedGoogleLocationService::class.java) {
                // Checked inside the lock so that racing callers create only one instance; the
                // context of the first caller is the one kept.
                if (FusedGoogleLocationService.instance == null) {
                    FusedGoogleLocationService.instance = FusedGoogleLocationService(applicationContext)
                }
            }
            locationService = FusedGoogleLocationService.instance
        }
        // Null when Play services are missing, outdated or disabled.
        return locationService
    }

    override val locationServiceErrorMessageId: Int
        get() = R.string.haf_error_current_position_show_settings

    /**
     * @return the version of the services or "missing"
     */
    override fun getServicesVersion(context: Context): String {
        // If the services package is not installed, NameNotFoundException is thrown and "missing"
        // is returned.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                "com.google.android.gms", 0)
            // For example, versionName "21.0" and versionCode 123 give "21.0 (Code: 123)".
            packageInfo.versionName + " (Code: " + packageInfo.versionCode + ")"
        } catch (e: PackageManager.NameNotFoundException) {
            "missing"
        }
    }

    /** Prefix for the services version */
    override fun getServicesVersionPrefix(context: Context, preferDeviceLocale: Boolean): String {
        return getLocalizedString(
            context, R.string.haf_settings_info_play_services, preferDeviceLocale
        )
    }
}
