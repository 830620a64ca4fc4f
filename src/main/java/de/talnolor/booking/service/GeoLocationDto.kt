package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Represents a geographic location with latitude and longitude information.
 *
 * @property lat The latitude of the location.
 * @property lng The longitude of the location.
 */
@Serializable
internal data class GeoLocationDto(
    val lat: Double,
    val lng: Double
)
