/*
 * Holds one response order item as an optional offer and optional booking information, both typed
 * with Casix property classes, and exposes them to the OrderItemResponseDto base through its two
 * getter overrides. Equality, hashing and the string form all depend on these two fields alone.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
public class EmobilOrderItemResponseDto(
    @JvmField public val offer: OrderItemOfferDto<OfferRequestProperties, CasixOfferProperties>? = null,
    @JvmField public val bookingInformation: BookingInformationDto<CasixBookingProperties>? = null
) : OrderItemResponseDto() {
    override fun getBookingInformation(): BookingInformationDto<CasixBookingProperties>? = bookingInformation
    override fun getOrderItemOffer(): OrderItemOfferDto<OfferRequestProperties, CasixOfferProperties>? = offer

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmobilOrderItemResponseDto) return false

        if (offer != other.offer) return false
        if (bookingInformation != other.bookingInformation) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so an item with both fields null hashes to 0.
        var result = offer?.hashCode() ?: 0
        result = 31 * result + (bookingInformation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EmobilOrderItemResponseDto(offer=$offer, bookingInformation=$bookingInformation)"
    }


}
