/*
 * A Nextbike order item as the server sends it; the offer and the booking information are both
 * optional. @JvmField makes them plain Java fields. The overridden getters return the same values
 * to code that works through the base type.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class NextBikeOrderItemResponseDto(
    @JvmField val offer: OrderItemOfferDto<OfferRequestProperties, NextbikeOfferProperties>? = null,
    @JvmField val bookingInformation: BookingInformationDto<BookResponseProperties>? = null,
) : OrderItemResponseDto() {
    override fun getOrderItemOffer(): OrderItemOfferDto<OfferRequestProperties, NextbikeOfferProperties>? = offer
    override fun getBookingInformation(): BookingInformationDto<BookResponseProperties>? = bookingInformation
}
