/*
 * Serializable invoice holding only its currency, which is null when absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceDto(
    val currency: String? = null,
)
