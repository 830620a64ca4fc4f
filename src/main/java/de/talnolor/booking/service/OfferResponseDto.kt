/*
 * Module-internal serializable offer response; every field defaults to null when absent from
 * decoded input.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class OfferResponseDto(
    val id: String? = null,
    val expires: String? = null,
    val offers: List<OfferDto>? = null,
)
