/*
 * Builds a taxi offer request whose provider id is fixed.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
class TaxiOfferRequestDto(
    override var context: String,
    val parameters: TaxiOfferRequestParameters,
) : OfferRequestDto() {
    /**
     * Required writes this default into the JSON and requires it when decoding.
     */
    @Required
    override val providerId: String = "taxi_deutschland"
}
