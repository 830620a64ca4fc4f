/*
 * Wraps a decoded parameter list; with no default value, the parameters key must be present,
 * though it may hold null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class ParametersResponseDto(
    val parameters: List<ParameterDto>?
)
