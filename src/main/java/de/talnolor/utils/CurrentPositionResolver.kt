/*
 * Fills a request's Location with the device position. hasPermission and isEnabled tell whether a
 * position can be had at all. resolve takes the newest last-known fix of the enabled providers and
 * remembers it as a fallback for later calls. onPermissionStateChange drops that fallback once
 * access is denied.
 */
package de.talnolor.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import de.talnolor.data.Location

/** Resolves the current position of a request to the device's last known position. */
class CurrentPositionResolver(context: Context) {

    /**
     * The application context is kept, so the resolver does not hold on to an activity.
     */
    private val context = context.applicationContext
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Fallback for calls in which no enabled provider reports a last-known fix.
     */
    private var lastFix: android.location.Location? = null

    /**
     * Either fine or coarse access is enough, since a granted coarse permission alone returns
     * true.
     */
    fun hasPermission(): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Whether a provider that finds positions itself is on (the passive one only hands on theirs). */
    fun isEnabled(): Boolean = locationManager.getProviders(true).any { it != LocationManager.PASSIVE_PROVIDER }

    /**
     * Sets the coordinates and accuracy of [location] to the newest fix of any provider, or the fix
     * found last time when none has one now. @return false when no position is known.
     */
    @SuppressLint("MissingPermission")
    fun resolve(location: Location): Boolean {
        // Compares fixes by their time stamp across all enabled providers. For example, a network
        // fix from 10 s ago beats a GPS fix from 5 min ago, whatever their accuracy.
        val fix = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: lastFix ?: return false
        lastFix = fix
        // Coordinates are stored as micro-degrees, truncated towards zero; longitude 13.404954
        // becomes 13404954.
        location.x = (fix.longitude * 1e6).toInt()
        location.y = (fix.latitude * 1e6).toInt()
        // Accuracy is cut to whole metres, so 7.9 m becomes 7.
        location.accuracyInMeters = fix.accuracy.toInt()
        return true
    }

    /** A fix found before location access was withdrawn is not used again. */
    fun onPermissionStateChange(result: Map<String, Boolean>) {
        // Only an explicit false clears the fallback; permissions missing from the result map
        // leave it as it is.
        if (PERMISSIONS.any { result[it] == false }) lastFix = null
    }

    private companion object {
        val PERMISSIONS = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }
}
