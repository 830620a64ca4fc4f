package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * DTO for identity card check list containing multiple identity card check results.
 *
 * @property items List of identity card check results. Could be null.
 * @property totalCount Total count of identity card checks. Could be null.
 */
@Serializable
internal data class IdentityCardCheckListResponseDto(
    val items: List<IdentityCardCheckResultDto>? = null,
    val totalCount: Int? = null,
)
