package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * features holds one entry per option, null where the option is not chosen.
 */
@Serializable
data class TaxiOfferRequestParameters(
    val orderDate: String? = null,
    val message: String = "",
    val features: List<Feature?> = emptyList(),
)
