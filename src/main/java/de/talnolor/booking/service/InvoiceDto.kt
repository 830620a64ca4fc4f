package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceDto(
    val id: String? = null,
    val provider: String? = null,
    val amount: Long? = null,
    val currency: String? = null,
)
