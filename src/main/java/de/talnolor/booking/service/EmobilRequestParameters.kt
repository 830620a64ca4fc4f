/*
 * Serializable request parameters that carry one optional, mutable pin, with equality, hashing and
 * the string form all based on that pin.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
public class EmobilRequestParameters(
    var pin: String? = null
) : OfferRequestParameters() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmobilRequestParameters) return false

        if (pin != other.pin) return false

        return true
    }

    override fun hashCode(): Int {
        // A null pin hashes to 0, which agrees with equals treating two null pins as equal.
        return pin?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "EmobilRequestParameters(pin=$pin)"
    }


}
