/*
 * Sends a client-info tracking event with the device model and the SDK level, but only when the
 * permission is GRANTED; any other value sends nothing.
 */
package de.talnolor.utils

import android.app.Activity
import android.os.Build
import app.core.ClientInfoPermission
import de.talnolor.tracking.Webbug

object ClientInfoUtils {

    /** Hands the device's client info to the server-side evaluation, if [permission] allows it. */
    fun evaluateServersideClientInfo(activity: Activity, permission: ClientInfoPermission) {
        if (permission == ClientInfoPermission.GRANTED) {
            Webbug.trackEvent("client-info", Webbug.EventParameter("device", Build.MODEL), Webbug.EventParameter("sdk", "${Build.VERSION.SDK_INT}"))
        }
    }
}
