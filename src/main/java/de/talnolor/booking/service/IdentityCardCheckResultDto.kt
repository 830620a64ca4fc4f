/*
 * Serializable check result; every field is optional and defaults to null when absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class IdentityCardCheckResultDto(
    val token: String? = null,
    val status: String? = null,
    val date: String? = null,
    val isDriversLicense: Boolean? = null,
    val isIdentityCard: Boolean? = null,
)
