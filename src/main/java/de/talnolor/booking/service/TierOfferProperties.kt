package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Prices in the currency's smallest unit.
 */
@Serializable
class TierOfferProperties(
    val startPrice: Long? = null,
    val runningPrice: Long? = null,
    val currency: String? = null,
) : OfferProperties()
