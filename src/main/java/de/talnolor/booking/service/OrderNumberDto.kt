/*
 * Serializable wrapper around a single optional order number string.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class OrderNumberDto (
  val orderNumber: String? = null,
)
