package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * The error body that the booking server answers a failed request with.
 */
@Serializable
data class ErrorDto(
    val errors: List<Error> = emptyList(),
)
