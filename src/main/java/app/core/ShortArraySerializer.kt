/*
 * Serializes a ShortArray as an indexed run of short elements on top of
 * PrimitiveArraySerializerBase. writeContent emits the first size entries. readElement decodes one
 * short at a time into a growing ShortArrayBuilder.
 */
package app.core

object ShortArraySerializer : PrimitiveArraySerializerBase<ShortArray, ShortArrayBuilder>(ShortValueSerializer) {
    override fun ShortArray.collectionSize(): Int = size

    override fun ShortArray.toBuilder(): ShortArrayBuilder = ShortArrayBuilder(this)

    /**
     * Zero-length array returned for empty input.
     */
    override fun empty(): ShortArray = ShortArray(0)

    override fun writeContent(encoder: StructureEncoder, content: ShortArray, size: Int) {
        for (i in 0 until size) encoder.writeShortElement(descriptor, i, content[i])
    }

    /**
     * The decoded value is stored at builder.position, not at index, so elements must arrive in
     * sequence.
     */
    override fun readElement(decoder: StructureDecoder, index: Int, builder: ShortArrayBuilder, checkIndex: Boolean) {
        val element = decoder.readShortElement(descriptor, index)
        // Make room in the buffer before appending the element
        builder.ensureCapacity()
        builder.buffer[builder.position++] = element
    }
}
