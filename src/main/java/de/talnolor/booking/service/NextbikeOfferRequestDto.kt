/*
 * Serializable offer request for provider "nextbike" that holds a mutable context and
 * OfferRequestParameters; equals, hashCode and toString use only those two values, because the
 * provider id is constant.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
class NextbikeOfferRequestDto(
    override var context: String,
    val properties: OfferRequestParameters
) : OfferRequestDto() {
    @Required
    override val providerId: String = "nextbike"
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NextbikeOfferRequestDto) return false

        if (context != other.context) return false
        if (properties != other.properties) return false

        return true
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + properties.hashCode()
        return result
    }

    override fun toString(): String {
        return "NextbikeOfferRequestDto(context=$context, properties=$properties)"
    }
}
