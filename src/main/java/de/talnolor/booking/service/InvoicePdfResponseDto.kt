/*
 * Serializable wrapper for an optional download URL, which decodes to null when the field is
 * absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoicePdfResponseDto(
    val invoiceDownloadUrl: String? = null,
)
