/*
 * Deletes a given number of code points on each side of the buffer's selection, counting a high
 * surrogate followed by a low surrogate as one code point. applyTo first walks outward from
 * selectionStart and selectionEnd to turn the code-point counts into char offsets, stopping at the
 * buffer edges. It then removes the two ranges, the one after the selection first. Equality and
 * hashing use only the two lengths.
 */
package app.core

class DeleteSurroundingCodePointsCommand(
    val lengthBeforeCursor: Int,
    val lengthAfterCursor: Int
) : EditCommand {
    /**
     * Negative lengths are rejected here, so applyTo never sees them; zero lengths leave both
     * ranges empty.
     */
    init {
        require(lengthBeforeCursor >= 0 && lengthAfterCursor >= 0) {
            "Expected lengthBeforeCursor and lengthAfterCursor to be non-negative, " +
                    "were $lengthBeforeCursor and $lengthAfterCursor respectively."
        }
    }

    override fun applyTo(buffer: EditingBuffer) {
        var offsetBeforeCursor = 0
        // count code points before the cursor and find the offset
        for (codePointsBeforeCount in 0 until lengthBeforeCursor) {
            offsetBeforeCursor++
            if (buffer.selectionStart > offsetBeforeCursor) {
                // Each pass takes one char, then takes one more if the char pair at the new
                // boundary forms a surrogate pair; e.g. "a" + pair at 1..2 + "b", selectionStart
                // 3, length 1: offset becomes 1, buffer[1] and buffer[2] form a pair, offset
                // becomes 2, so chars 1 to 3 are removed.
                val leadChar = buffer[buffer.selectionStart - offsetBeforeCursor - 1]
                val trailChar = buffer[buffer.selectionStart - offsetBeforeCursor]
                if (Character.isHighSurrogate(leadChar) && Character.isLowSurrogate(trailChar)) {
                    offsetBeforeCursor++
                }
            }
            // Stops at the start of the buffer, so a length larger than the available code points
            // removes only what is there.
            if (offsetBeforeCursor == buffer.selectionStart) {
                break
            }
        }

        // count code points after the cursor and find the offset
        var offsetAfterCursor = 0
        for (codePointsAfterCount in 0 until lengthAfterCursor) {
            offsetAfterCursor++
            if (buffer.selectionEnd + offsetAfterCursor < buffer.length) {
                // Mirrors the walk before the cursor: the char just inside the range and the next
                // char are tested as a pair, so a pair is never split.
                val leadChar = buffer[buffer.selectionEnd + offsetAfterCursor - 1]
                val trailChar = buffer[buffer.selectionEnd + offsetAfterCursor]
                if (Character.isHighSurrogate(leadChar) && Character.isLowSurrogate(trailChar)) {
                    offsetAfterCursor++
                }
            }
            if (buffer.selectionEnd + offsetAfterCursor == buffer.length)
                break
        }

        // Delete the found code points & offsets
        buffer.replace(
            buffer.selectionEnd,
            buffer.selectionEnd + offsetAfterCursor
        )
        // Removing the text after the selection first leaves every index up to selectionEnd
        // unchanged, so the before range computed from selectionStart still points at the right
        // chars.
        buffer.replace(
            buffer.selectionStart - offsetBeforeCursor,
            buffer.selectionStart
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteSurroundingCodePointsCommand) return false

        if (lengthBeforeCursor != other.lengthBeforeCursor) return false
        if (lengthAfterCursor != other.lengthAfterCursor) return false

        return true
    }

    override fun hashCode(): Int {
        // For example, lengths (2, 3) give 31 * 2 + 3 = 65, and the hash uses the same two fields
        // that equals compares.
        var result = lengthBeforeCursor
        result = 31 * result + lengthAfterCursor
        return result
    }

    override fun toString(): String {
        return "DeleteSurroundingTextInCodePointsCommand(" +
                "lengthBeforeCursor=$lengthBeforeCursor, " +
                "lengthAfterCursor=$lengthAfterCursor)"
    }
}
