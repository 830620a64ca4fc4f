/*
 * Serializable request body that wraps the parameters, which are required when decoding.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class BookeeContextRequestDto(
    val parameters: BookeeContextParametersDto,
)
