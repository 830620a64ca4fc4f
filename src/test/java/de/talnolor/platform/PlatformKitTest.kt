/*
 * Checks the platform kit against Robolectric's package manager. Each test registers which intents
 * resolve to an activity, then reads the intents the kit started, one at a time, through
 * nextStartedActivity. With checkActivities on, starting an intent that nothing resolves throws
 * instead of being recorded. That makes the registered handlers decide which store, review and
 * settings paths succeed. Play services queries are checked with and without an installed services
 * package.
 */
package de.talnolor.platform

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import de.talnolor.app.TalnolorApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlatformKitTest {
    private val app = RuntimeEnvironment.getApplication() as TalnolorApplication
    private val kit = app.platformKit
    private val market = "market://details?id=org.example.app"
    private val web = "https://play.google.com/store/apps/details?id=org.example.app"

    @Before
    fun startOnlyHandledIntents() {
        shadowOf(app).checkActivities(true)
    }

    /** Lets an activity of [pkg] handle [intent] (by default ACTION_VIEW of [url]). */
    private fun handle(url: String?, pkg: String, intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.View" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    }

    /**
     * Returns and removes the oldest started intent, or null when none is left.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun openStoreForAppStartsTheMarketIntent() {
        handle(market, "com.android.vending")
        assertTrue(kit.openStoreForApp(app, "org.example.app", flags = Intent.FLAG_ACTIVITY_NEW_TASK))
        val started = nextStarted()
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(market, started.dataString)
        // Masking with the flag checks only that bit, since other flags may be added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun webStoreIsOpenedOnlyWhenAskedAndTheMarketIsNotHandled() {
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK
        handle(web, "org.example.browser")
        // No handler for the market URI and no fallback, so the call returns false and starts
        // nothing.
        assertFalse(kit.openStoreForApp(app, "org.example.app", flags = newTask))
        assertNull(nextStarted())
        // With fallback, the web URL is opened through the browser handler.
        assertTrue(kit.openStoreForApp(app, "org.example.app", fallbackToWebStore = true, flags = newTask))
        assertEquals(web, nextStarted().dataString)
        handle(market, "com.android.vending")
        // Once the market URI resolves, it wins even though fallback is allowed.
        assertTrue(kit.openStoreForApp(app, "org.example.app", fallbackToWebStore = true, flags = newTask))
        assertEquals(market, nextStarted().dataString)
        // Each call started exactly one intent.
        assertNull(nextStarted())
    }

    @Test
    fun storeReviewTargetsTheAppsOwnPackage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        handle("market://details?id=${app.packageName}", "com.android.vending")
        kit.openStoreReview(activity)
        // The review intent is started from the activity, so it is read from the activity's
        // shadow, and it uses the app's own package name.
        assertEquals("market://details?id=de.talnolor", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    @Config(qualifiers = "de")
    fun localizedStringIsEnglishWhenAskedElseTheDeviceLanguage() {
        assertEquals("Google Play services", kit.getServicesVersionPrefix(app, false))
        // false gives the English text and true the German device-language text.
        assertEquals("Google Play-Dienste", kit.getServicesVersionPrefix(app, true))
    }

    @Test
    fun storeIsAvailableOnlyWhenTheMarketIsHandled() {
        assertFalse(kit.isStoreAvailable(app))
        // Any resolvable market details URI counts, even one with an empty id.
        handle("market://details?id=", "com.android.vending")
        assertTrue(kit.isStoreAvailable(app))
    }

    @Test
    fun settingsDialogPositiveButtonStartsTheLocationSettings() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        handle(null, "com.android.settings", Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        kit.showLocationServiceErrorDialog(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The start after the button click is posted, so the looper must run before it is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun servicesVersionIsMissingWithoutPlayServicesElseNameAndCode() {
        assertEquals("missing", kit.getServicesVersion(app))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"; versionName = "24.1.0"; versionCode = 240100
        })
        // Version name and version code are combined as "name (Code: code)".
        assertEquals("24.1.0 (Code: 240100)", kit.getServicesVersion(app))
    }

    @Test
    fun locationServiceIsNullWithoutPlayServices() {
        assertNull(kit.getLocationService(app))
    }
}
