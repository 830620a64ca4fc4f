/*
 * Wraps the fused location client of Google Play services behind the app's LocationService.
 */
package de.talnolor.platform

import android.content.Context
import com.google.android.gms.location.LocationServices
import de.talnolor.positioning.LocationService

/** The location service over Google Play services' fused location provider; one shared instance. */
class FusedGoogleLocationService(context: Context) : LocationService {

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Stays null until something assigns it; this class never sets it itself.
     */
    companion object {
        /** The shared instance, created by PlatformKitImpl.getLocationService. */
        var instance: FusedGoogleLocationService? = null
    }
}
