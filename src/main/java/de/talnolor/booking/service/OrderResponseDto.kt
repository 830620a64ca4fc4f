package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * An order; businessId is the order number that the customer sees.
 */
@Serializable
data class OrderResponseDto(
    val id: String? = null,
    val businessId: String? = null,
    val provider: String? = null,
    val dateTime: String? = null,
    val items: List<OrderItemResponseDto>? = null,
)
