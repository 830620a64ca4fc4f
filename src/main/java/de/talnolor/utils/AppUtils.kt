/*
 * Helpers to open a URL in whichever app handles it and to ask whether the device has a connected
 * network.
 */
package de.talnolor.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri

object AppUtils {

    /**
     * Starts an ACTION_VIEW intent for [url] with the given Intent [flags].
     * @return false if no activity handles the url.
     */
    fun viewUrl(context: Context, url: String, flags: Int): Boolean {
        // The flags are added to the intent's own flags; pass FLAG_ACTIVITY_NEW_TASK when the
        // context is not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler gives false; any other exception from startActivity reaches
            // the caller.
            false
        }
    }

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isDeviceOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
