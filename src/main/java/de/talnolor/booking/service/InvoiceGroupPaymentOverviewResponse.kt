/*
 * Serializable payload combining paging metadata with a list of invoice group payment overview
 * entries.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceGroupPaymentOverviewResponse(
    val page: PageResponseDto,
    val items: List<InvoiceGroupPaymentOverviewDto>,
)
