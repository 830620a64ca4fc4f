/*
 * Lets kotlinx.serialization decode an OrderItemResponseDto whose concrete class depends on
 * offer.provider. The taxi type is the fallback, so this choice never rejects an item.
 */
package haf

import de.talnolor.booking.service.EmobilOrderItemResponseDto
import de.talnolor.booking.service.NextBikeOrderItemResponseDto
import de.talnolor.booking.service.OrderItemResponseDto
import de.talnolor.booking.service.TaxiOrderItemResponseDto
import de.talnolor.booking.service.TierOrderItemResponseDto
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Picks the order item type by the provider of its offer; taxi and unknown providers get the taxi
 * type.
 */
object OrderItemResponseDtoSerializer : JsonContentPolymorphicSerializer<OrderItemResponseDto>(OrderItemResponseDto::class) {
    /**
     * Each as? cast gives null instead of throwing when the element or offer is not an object, and
     * that null selects the taxi type. e.g. {"offer":{"provider":"tier"}} picks
     * TierOrderItemResponseDto, while {} picks the taxi type.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<OrderItemResponseDto> =
        when (((element as? JsonObject)?.get("offer") as? JsonObject)?.get("provider")?.jsonPrimitive?.content) {
            "stadtmobil_emobil" -> EmobilOrderItemResponseDto.serializer()
            "tier" -> TierOrderItemResponseDto.serializer()
            "nextbike" -> NextBikeOrderItemResponseDto.serializer()
            else -> TaxiOrderItemResponseDto.serializer()
        }
}
