/*
 * Serializable pair of an enum value and its display text, both optional.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class EnumValueDto(
    val value: String? = null,
    val display: String? = null
)
