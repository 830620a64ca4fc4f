/*
 * Serializable parameters for a bookee context request; both fields are required when decoding.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class BookeeContextParametersDto(
    val productName: String,
    val startPosition: GeoLocationDto,
)
