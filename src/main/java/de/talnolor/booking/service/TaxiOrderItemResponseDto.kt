/*
 * Reads a taxi order item and hands out its offer and booking information through the
 * OrderItemResponseDto getters. Either part may be absent, and its getter then returns null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class TaxiOrderItemResponseDto(
    @JvmField val offer: OrderItemOfferDto<GefosOfferRequestProperties, OfferProperties>? = null,
    @JvmField val bookingInformation: BookingInformationDto<BookResponseProperties>? = null,
) : OrderItemResponseDto() {
    override fun getOrderItemOffer(): OrderItemOfferDto<GefosOfferRequestProperties, OfferProperties>? = offer
    override fun getBookingInformation(): BookingInformationDto<BookResponseProperties>? = bookingInformation
}
