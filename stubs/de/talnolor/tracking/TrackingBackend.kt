// Stand-in for the tracking backend behind Webbug: it sends nothing and only logs each hit.
package de.talnolor.tracking

import android.util.Log

object TrackingBackend {
    fun send(kind: String, name: String, parameters: Map<String, String>) {
        Log.i("Webbug", "$kind $name $parameters")
    }
}
