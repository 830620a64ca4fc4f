package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Where the scooter was offered.
 */
@Serializable
class TierOfferContext(
    val latitude: Double? = null,
    val longitude: Double? = null,
) : OfferRequestProperties()
