/*
 * Serializable group of invoices; the list is null when the field is absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceGroupDto(
    val invoices: List<InvoiceDto>? = null,
)
