/*
 * Reads a tier order item: its offer, with the location context and prices, and its booking
 * information. Each is null when absent and is handed out through the OrderItemResponseDto
 * getters.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class TierOrderItemResponseDto(
    @JvmField val offer: OrderItemOfferDto<TierOfferContext, TierOfferProperties>? = null,
    @JvmField val bookingInformation: BookingInformationDto<BookResponseProperties>? = null,
) : OrderItemResponseDto() {
    override fun getOrderItemOffer(): OrderItemOfferDto<TierOfferContext, TierOfferProperties>? = offer
    override fun getBookingInformation(): BookingInformationDto<BookResponseProperties>? = bookingInformation
}
