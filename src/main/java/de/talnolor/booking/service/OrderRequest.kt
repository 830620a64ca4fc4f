/*
 * Serializable order request holding an optional device id and the order items; orderItems has no
 * default, so decoding fails when it is missing.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class OrderRequest (
  val deviceId: String? = null,
  val orderItems: List<OrderItemRequestDto>
)
