/*
 * Encodes a bounding box as a JSON list of four numbers instead of an object.
 */
package de.talnolor.maps.pojo

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The area a map mode covers, in degrees. */
data class BoundingBox(val south: Double, val west: Double, val north: Double, val east: Double)

/** Writes a [BoundingBox] as the list [south, west, north, east]. */
object BoundingBoxSerializer : KSerializer<BoundingBox> {
    private val list = ListSerializer(Double.serializer())

    /**
     * Reuses the list's descriptor, so the format sees a plain list of doubles.
     */
    override val descriptor = list.descriptor

    override fun serialize(encoder: Encoder, value: BoundingBox) =
        encoder.encodeSerializableValue(list, listOf(value.south, value.west, value.north, value.east))

    override fun deserialize(decoder: Decoder): BoundingBox {
        // Destructuring reads items 0 to 3: fewer than four throws IndexOutOfBoundsException, and
        // extra items are ignored. E.g. [47.1, 8.2, 47.9, 9.0] gives south 47.1 and east 9.0.
        val (south, west, north, east) = decoder.decodeSerializableValue(list)
        return BoundingBox(south, west, north, east)
    }
}
