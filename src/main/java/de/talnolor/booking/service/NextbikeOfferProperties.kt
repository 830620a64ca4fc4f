/*
 * Nextbike offer terms; lock types, free time, running price and interval all default to null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class NextbikeOfferProperties(
    val lockTypes: List<String>? = null,
    val freeTimeInSec: Int? = null,
    val runningPrice: Int? = null,
    val runningIntervalInSec: Int? = null,
) : OfferProperties()
