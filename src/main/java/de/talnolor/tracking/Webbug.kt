/*
 * Sends the app's tracking calls to TrackingBackend: events with their name-value parameters, and
 * screens together with the simple class name of the activity that shows them.
 */
package de.talnolor.tracking

import android.app.Activity

/**
 * The app's usage tracking: screens and events with parameters, handed to the tracking backend.
 */
object Webbug {

    class EventParameter(val name: String, val value: String)

    @JvmStatic
    fun trackEvent(event: String, vararg parameters: EventParameter) {
        /**
         * associate keeps the last value when two parameters share a name.
         */
        TrackingBackend.send("event", event, parameters.associate { it.name to it.value })
    }

    @JvmStatic
    fun trackScreen(activity: Activity, screen: String) {
        TrackingBackend.send("screen", screen, mapOf("activity" to activity.javaClass.simpleName))
    }
}
