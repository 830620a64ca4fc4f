/*
 * Serializes kotlinx JSON literals, but only through JSON encoders and decoders. Decoding reads
 * any JSON element and returns it only if it is a literal; anything else raises a decoding
 * exception. Encoding writes quoted literals as strings and coerced inline values as inline
 * strings. Any other literal is tried in turn as long, unsigned long, double and strict boolean,
 * falling back to a string. The file-level suppression lets the code reach the library's internal
 * members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonLiteral
import kotlinx.serialization.json.asJsonDecoder
import kotlinx.serialization.json.asJsonEncoder
import kotlinx.serialization.json.internal.JsonDecodingException

internal object JsonLiteralSerializer : KSerializer<JsonLiteral> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): JsonLiteral {
        val element = decoder.asJsonDecoder().decodeJsonElement()
        if (element is JsonLiteral) return element
        throw JsonDecodingException(-1, "Unexpected JSON element, expected JsonLiteral, had ${element::class}", element.toString())
    }

    override fun serialize(encoder: Encoder, value: JsonLiteral) {
        // Called only for its check: an encoder that is not a JSON encoder fails here, before
        // anything is written.
        encoder.asJsonEncoder()

        val content = value.content
        if (value.isString) {
            encoder.encodeString(content)
            return
        }

        val coerced = value.coerceToInlineType
        if (coerced != null) {
            encoder.encodeInline(coerced).encodeString(content)
            return
        }

        // Order matters: "5" encodes as a long, "18446744073709551615" overflows Long and takes
        // the unsigned path, "1.5" becomes a double, and "true" a boolean.
        content.toLongOrNull()?.let { encoder.encodeLong(it); return }
        content.toULongOrNull()?.let { encoder.encodeInline(ULong.serializer().descriptor).encodeLong(it.toLong()); return } // unsigned ints
        content.toDoubleOrNull()?.let { encoder.encodeDouble(it); return }
        content.toBooleanStrictOrNull()?.let { encoder.encodeBoolean(it); return }
        encoder.encodeString(content)
    }
}
