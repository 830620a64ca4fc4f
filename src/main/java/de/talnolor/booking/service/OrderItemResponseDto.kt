/*
 * Abstract response item whose encoding and decoding go through OrderItemResponseDtoSerializer;
 * subclasses supply the order item offer and the booking information, and either may be null.
 */
package de.talnolor.booking.service

import haf.OrderItemResponseDtoSerializer
import kotlinx.serialization.Serializable

@Serializable(with = OrderItemResponseDtoSerializer::class)
abstract class OrderItemResponseDto {
    abstract fun getOrderItemOffer(): OrderItemOfferDto<OfferRequestProperties, OfferProperties>?
    abstract fun getBookingInformation(): BookingInformationDto<BookResponseProperties>?
}
