/*
 * Serializable request item that carries only an optional signed offer string.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class OrderItemRequestDto (
  val signedOffer: String? = null,
)
