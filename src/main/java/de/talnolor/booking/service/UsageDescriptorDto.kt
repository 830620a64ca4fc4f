/*
 * Holds what a usage concerns, with the provider's state properties typed by T.
 */
package de.talnolor.booking.service

import haf.TimedBookingProperties
import kotlinx.serialization.Serializable

/**
 * What a usage is about: its times and places, its price and the provider's state.
 */
@Serializable
data class UsageDescriptorDto<out T : BookingStateProperties>(
    val properties: TimedBookingProperties? = null,
    val price: PriceDto? = null,
    val stateProperties: T? = null,
) {
    /**
     * bookingStateProperties and state are aliases of stateProperties and return the same object.
     */
    val bookingStateProperties: T?
        get() = stateProperties

    val state: T?
        get() = stateProperties
}
