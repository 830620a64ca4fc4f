/*
 * Serializable response; the booking context defaults to null when the field is absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class BookeeContextResponseDto(
    val bookingContext: String? = null,
)
