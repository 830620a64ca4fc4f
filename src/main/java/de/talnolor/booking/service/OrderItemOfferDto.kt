/*
 * Holds one serializable offer for an order item: its price and currency, optional descriptive,
 * requirement and parameter data, and typed offer and request properties.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Only price and currency must be supplied, and every other field defaults to null. Both type
 * parameters are covariant, so a DTO with narrower property types can be used where the base types
 * are expected.
 */
@Serializable
data class OrderItemOfferDto<out TR : OfferRequestProperties, out TO : OfferProperties>(
    val id: String? = null,
    val context: String? = null,
    val flow: String? = null,
    val name: String? = null,
    val description: String? = null,
    val product: String? = null,
    val provider: String? = null,
    val signedOffer: String? = null,
    val requirements: List<RequirementDto>? = null,
    val price: Int,
    val estimatedPrice: Boolean? = null,
    val currency: String,
    val parameters: List<OrderItemOfferParameterDto>? = null,
    val offerProperties: TO? = null,
    val requestProperties: TR? = null
)
