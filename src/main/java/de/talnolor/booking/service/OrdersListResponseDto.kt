/*
 * Reads one page of orders; page is required and carries the total element count.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class OrdersListResponseDto(
    val page: PageResponseDto,
    val items: List<OrderResponseDto>,
)
