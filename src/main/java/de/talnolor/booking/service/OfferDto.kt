/*
 * Serializable offer in which every field is nullable and defaults to null, so partial input still
 * decodes; equals and hashCode compare all five fields.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class OfferDto(
    val id: String? = null,
    val price: Long? = null,
    val estimatedPrice: Boolean? = null,
    val currency: String? = null,
    val serviceOffers: List<ServiceOfferDto>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OfferDto) return false

        if (id != other.id) return false
        if (price != other.price) return false
        if (estimatedPrice != other.estimatedPrice) return false
        if (currency != other.currency) return false
        // List equality checks elements in order, so the same service offers in another order are
        // unequal.
        if (serviceOffers != other.serviceOffers) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step adds 31 times the result so far to the next field's hash, with 0 for null;
        // five null fields give 0.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (estimatedPrice?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (serviceOffers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OfferDto(id=$id, price=$price, estimatedPrice=$estimatedPrice, currency=$currency, serviceOffers=$serviceOffers)"
    }
}
