package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * One bookable offer; signedOffer goes unchanged into the order request.
 */
@Serializable
data class ServiceOfferDto(
    val id: String? = null,
    val signedOffer: String? = null,
    val properties: List<ServiceOfferPropertyDto>? = null,
)
