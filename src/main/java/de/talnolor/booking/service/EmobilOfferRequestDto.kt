/*
 * Offer request for the e-mobility provider, carrying a fixed provider id.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
class EmobilOfferRequestDto(
    override var context: String,
    val parameters: EmobilRequestParameters,
) : OfferRequestDto() {
    @Required
    override val providerId: String = "stadtmobil_emobil"
}
