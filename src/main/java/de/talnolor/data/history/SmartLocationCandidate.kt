/*
 * Stores the dial's locations in private preferences as a count plus one string per index, "0",
 * "1" and so on. Reading rebuilds the list in index order, and writing replaces the whole set.
 */
package de.talnolor.data.history

import android.content.Context
import de.talnolor.data.Location

/** A location the dial offers as a target; an empty slot has no location. */
class SmartLocationCandidate(val location: Location?)

/**
 * The dial's favourite locations, in their order, persisted in the app's preferences as
 * [Location.getLocationAsString].
 */
class SmartLocationStore(context: Context) {

    private val preferences = context.getSharedPreferences("dial_favorites", Context.MODE_PRIVATE)

    /**
     * Indexes whose string is missing or for which createLocation gives null are dropped, so the
     * list can be shorter than count.
     */
    fun getLocations(): List<Location> =
        (0 until preferences.getInt(COUNT, 0)).mapNotNull { Location.createLocation(preferences.getString("$it", null)) }

    fun setLocations(locations: List<Location>) {
        // Clearing first removes keys beyond the new size: going from 5 locations to 3 removes
        // keys "3" and "4". The outer apply() commits asynchronously.
        preferences.edit().clear().putInt(COUNT, locations.size).apply {
            locations.forEachIndexed { index, location -> putString("$index", location.getLocationAsString()) }
        }.apply()
    }

    private companion object {
        const val COUNT = "count"
    }
}
