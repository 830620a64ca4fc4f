/*
 * Builds a tier offer request for one product; context defaults to empty.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
class TierOfferRequestDto(
    val productName: String,
    val parameters: OfferRequestParameters,
    override var context: String = "",
) : OfferRequestDto() {
    /**
     * Required keeps this fixed id in the written JSON.
     */
    @Required
    override val providerId: String = "tier"
}
