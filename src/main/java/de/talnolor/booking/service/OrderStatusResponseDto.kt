/*
 * Reads a status string and an optional error list; every field may be absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class OrderStatusResponseDto(
    val status: String? = null,
    val errors: List<Error>? = null,
)
