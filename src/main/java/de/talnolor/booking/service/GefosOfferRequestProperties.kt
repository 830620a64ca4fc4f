package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * The route of a taxi offer.
 */
@Serializable
class GefosOfferRequestProperties(
    val origin: GeoLocation? = null,
    val destination: GeoLocation? = null,
) : OfferRequestProperties()
