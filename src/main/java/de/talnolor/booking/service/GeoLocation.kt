package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Represents a geo location with latitude and longitude.
 *
 * @property lat The latitude of the location. Could be null.
 * @property lng The longitude of the location. Could be null.
 */
@Serializable
data class GeoLocation(
    val lat: Double? = null,
    val lng: Double? = null,
)
