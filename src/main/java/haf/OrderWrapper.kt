/*
 * Exposes an OrderResponseDto through computed getters, so each read reflects the wrapped order.
 * vehicleCode is the offer context of the first item, and null when there are no items or no
 * offer.
 */
package haf

import de.talnolor.booking.service.OrderResponseDto

/**
 * An order as the screens use it: its ids, provider type and the vehicle of its first item.
 */
class OrderWrapper(val orderResponse: OrderResponseDto) {
    val orderId: String? get() = orderResponse.id
    val businessId: String? get() = orderResponse.businessId
    val type: String? get() = orderResponse.provider
    val vehicleCode: String? get() = orderResponse.items?.firstOrNull()?.getOrderItemOffer()?.context
}
