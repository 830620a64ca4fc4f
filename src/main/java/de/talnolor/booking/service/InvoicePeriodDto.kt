/*
 * Serializable period bounded by from and to strings, both required when decoding.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class InvoicePeriodDto(
    val from: String,
    val to: String,
)
