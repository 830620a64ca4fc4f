package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * An amount in the currency's smallest unit, e.g. cents.
 */
@Serializable
data class PriceDto(
    val amount: Long? = null,
    val currency: String? = null,
)
