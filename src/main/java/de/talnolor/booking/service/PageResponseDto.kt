package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Where a page stands in the whole list; number counts from 0.
 */
@Serializable
data class PageResponseDto(
    val number: Int = 0,
    val size: Int = 0,
    val totalElements: Long = 0,
    val totalPages: Int = 0,
)
