package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * A null timestamp leaves that approval out.
 */
@Serializable
internal data class AddMobilityProviderApprovalRequestDto(
    val bookeeGtc: String? = null,
    val providerGtc: String? = null,
    val mobilityProviderApprovalEntries: MobilityProviderApprovalEntryDto,
)
