/*
 * Serializable request that names a provider and a code; both fields are required.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class FlashVehicleRequestDto(
    val providerId: String,
    val code: String,
)
