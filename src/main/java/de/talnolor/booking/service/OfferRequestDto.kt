/*
 * Abstract offer request serialized through OfferRequestDtoSerializer; subclasses supply
 * providerId and context.
 */
package de.talnolor.booking.service

import haf.OfferRequestDtoSerializer
import kotlinx.serialization.Serializable

@Serializable(with = OfferRequestDtoSerializer::class)
abstract class OfferRequestDto {
    abstract val providerId: String
    abstract var context: String
}
