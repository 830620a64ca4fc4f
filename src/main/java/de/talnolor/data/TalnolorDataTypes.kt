/*
 * Groups the enums for how a location is viewed and shown on the map.
 */
package de.talnolor.data

object TalnolorDataTypes {
    enum class LocationViewMode { NI }

    /** Whether a location is shown expanded or collapsed on the map. */
    enum class LocationMapDisplayMode { EXPANDED, COLLAPSED }
}
