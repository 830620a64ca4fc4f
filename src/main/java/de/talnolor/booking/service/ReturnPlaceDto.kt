/*
 * A return place; decoding fails unless id and name are both present.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class ReturnPlaceDto(
    val id: String,
    val name: String,
)
