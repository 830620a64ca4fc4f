/*
 * Casix offer details; each of the three fields is optional and defaults to null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class CasixOfferProperties(
    val bookeeType: String? = null,
    val vehicleType: String? = null,
    val stationName: String? = null,
) : OfferProperties()
