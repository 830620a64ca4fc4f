package app.core

/**
 * Writes unsigned numbers as unquoted literals under [key] of the [owner].
 *
 * @param owner the owner formatter to sink the final output to.
 * @param key the key/name of the final output property.
 */
class UnsignedWriter(
    val owner: TreeFormatter,
    val key: String,
) : BaseEncoder() {
    override val type: SerialModule = owner.config.module

    fun writeText(value: String) {
        owner.putElement(key, LiteralElement(value, false, null))
    }

    /**
     * Signed bits are read as unsigned, so a Short of -1 is written as 65535 and a Byte of -1 as
     * 255.
     */
    override fun writeShort(value: Short) {
        writeText(value.toUShort().toString())
    }

    override fun writeByte(value: Byte) {
        writeText(value.toUByte().toString())
    }

    override fun writeInt(value: Int) {
        writeText(value.toUInt().toString())
    }

    /**
     * A Long of -1 becomes 18446744073709551615.
     */
    override fun writeLong(value: Long) {
        writeText(value.toULong().toString())
    }
}
