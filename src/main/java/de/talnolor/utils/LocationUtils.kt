/*
 * Builds the current-position location, named by a string resource, and reads a stored location
 * back out of a Bundle through Location.createLocation.
 */
package de.talnolor.utils

import android.content.Context
import android.os.Bundle
import de.talnolor.android.R
import de.talnolor.data.Location

object LocationUtils {

    /** The device's current position, to be resolved when a request is validated. */
    fun createCurrentPosition(context: Context): Location =
        Location(context.getString(R.string.haf_current_position)).apply { type = Location.TYP_CURRENT_POS }
}

/** The location stored under [key] as [Location.getLocationAsString], or null. */
fun Bundle.getLocation(key: String): Location? = Location.createLocation(getString(key))
