package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Where a page stands in the whole list.
 */
@Serializable
data class PageResponseDto(
    val totalElements: Long = 0,
)
