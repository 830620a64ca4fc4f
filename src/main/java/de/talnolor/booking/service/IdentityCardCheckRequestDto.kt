/*
 * Serializable request body listing mobility provider entries; the list is required.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class IdentityCardCheckRequestDto(
    val mobilityProviders: List<MobilityProviderApprovalEntryDto>,
)
