/*
 * Serializable entry that names one provider by its required id.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class MobilityProviderApprovalEntryDto(
    val providerId: String,
)
