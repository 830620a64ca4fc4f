/*
 * Serializable page of usages; both the page and the items are required.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class MobilityOverviewResponse(
    val page: PageResponseDto,
    val items: List<UsageDto>,
)
