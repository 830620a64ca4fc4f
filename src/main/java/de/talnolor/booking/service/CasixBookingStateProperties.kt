/*
 * Casix usage state: location, box and return places, each of them null when its field is absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class CasixBookingStateProperties(
    val locationName: String? = null,
    val boxName: String? = null,
    val boxNumber: Int? = null,
    val returnPlaces: List<ReturnPlaceDto>? = null,
) : BookingStateProperties()
