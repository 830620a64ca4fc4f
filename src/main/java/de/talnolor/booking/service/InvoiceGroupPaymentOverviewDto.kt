/*
 * Payment overview of an invoice group. A missing amount reads as 0, and a missing group reads as
 * an empty one whose invoice list is null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceGroupPaymentOverviewDto(
    val period: InvoicePeriodDto? = null,
    val paymentStatus: String? = null,
    val amount: Long = 0,
    val invoiceGroup: InvoiceGroupDto = InvoiceGroupDto(),
)
