/*
 * Decodes a usage by reading its provider field first and then choosing the serializer for the
 * whole object.
 */
package de.talnolor.booking.service

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Picks the usage type by its provider.
 */
object UsageDtoSerializer : JsonContentPolymorphicSerializer<UsageDto>(UsageDto::class) {
    /**
     * E.g. provider "tier" decodes with TierBookingStateProperties. A missing provider gives null
     * and falls to else, but ProviderUsageDto requires provider, so decoding then fails. A
     * provider that is not a primitive makes jsonPrimitive throw, and a non-object element makes
     * jsonObject throw.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<UsageDto> =
        when (element.jsonObject["provider"]?.jsonPrimitive?.content) {
            "stadtmobil_emobil" -> EmobilUsageDto.serializer()
            "tier" -> ProviderUsageDto.serializer(TierBookingStateProperties.serializer())
            "nextbike" -> ProviderUsageDto.serializer(NextbikeBookingStateProperties.serializer())
            else -> ProviderUsageDto.serializer(BookingStateProperties.serializer())
        }
}
