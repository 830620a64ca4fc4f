/*
 * Lets kotlinx.serialization decode an OfferRequestDto whose concrete class is chosen from the
 * JSON content. Each of four provider ids maps to one request type, and any other id stops the
 * decode.
 */
package haf

import de.talnolor.booking.service.EmobilOfferRequestDto
import de.talnolor.booking.service.NextbikeOfferRequestDto
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.TaxiOfferRequestDto
import de.talnolor.booking.service.TierOfferRequestDto
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Picks the offer request type by its providerId.
 */
object OfferRequestDtoSerializer : JsonContentPolymorphicSerializer<OfferRequestDto>(OfferRequestDto::class) {
    /**
     * An element that is not an object throws from jsonObject. A missing id or one outside the
     * four throws SerializationException and fails the whole decode. e.g. providerId "tier" gives
     * TierOfferRequestDto.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<OfferRequestDto> =
        when (val provider = element.jsonObject["providerId"]?.jsonPrimitive?.content) {
            "taxi_deutschland" -> TaxiOfferRequestDto.serializer()
            "tier" -> TierOfferRequestDto.serializer()
            "nextbike" -> NextbikeOfferRequestDto.serializer()
            "stadtmobil_emobil" -> EmobilOfferRequestDto.serializer()
            else -> throw SerializationException("Unknown provider $provider")
        }
}
