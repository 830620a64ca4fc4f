/*
 * Locates two fixed run-width patterns in a bit matrix, and separately converts a list of bits
 * into a value for a target parameter. findCandidates calls findPatternPair once for each pattern.
 * findPatternPair scans rows with findPattern, which measures alternating set and unset runs and
 * scores them with patternMismatch against MATCHING_THRESHOLD. Where the first pattern ends steers
 * where the second search begins. As a TextCallback the class ignores text and reset and only
 * reports closing to CallbackHub.
 */
package app.core

import java.nio.charset.Charset
import java.util.Arrays
import kotlin.math.abs

class PatternDecoder : TextCallback {

    public override fun onText(text: CharSequence) {}
    public override fun reset() {}
    public override fun close() {
        CallbackHub.notifyClosed()
    }

    companion object {
        /**
         * Exclusive upper bound on the normalized mismatch from patternMismatch for a window of
         * runs to count as a match.
         */
        private const val MATCHING_THRESHOLD = 0.42f
        @JvmField
        val leftIndices = intArrayOf(0, 4, 1, 5)
        @JvmField
        val middlePattern = intArrayOf(7, 1, 1, 3, 1, 1, 1, 2, 1)
        @JvmField
        val rightIndices = intArrayOf(6, 2, 7, 3)
        @JvmField
        val startPattern = intArrayOf(8, 1, 1, 1, 1, 1, 1, 3)

        @JvmStatic
        suspend fun decodeAsync(
            bits: ArrayList<*>,
            owner: Session,
            target: ParamInfo,
            charset: Charset,
        ): Any? {
            val decoder = Decoder(
                ResultList(bits),
                charset, target, owner,
            )
            var obj: Any? = runDecoder(decoder, DecodeTask(owner, null))
            // Nothing converted: hand back the source, or an empty value for nullable targets
            if (obj == null) {
                if (owner.isClosed()) {
                    // A target with no type is treated as non-nullable and also throws.
                    if (target.type?.isMarkedNullable() != true) {
                        throw ConverterNotFoundException("No suitable converter found for $target")
                    }
                    obj = EmptyValue
                } else {
                    obj = owner
                }
            }
            return obj
        }

        @JvmStatic
        fun findCandidates(zxing: BitMatrix): ArrayList<Array<Point?>> {
            val result = ArrayList<Array<Point?>>()
            var halfx = 0
            var halfy = 0
            val h = zxing.height
            if (h > 0) {
                val w = zxing.width
                // Slots stay null wherever a search found nothing.
                val points = arrayOfNulls<Point>(8)
                var array = findPatternPair(zxing, h, w, 0, 0, startPattern)
                for (i in 0..<4) {
                    points[leftIndices[i]] = array[i]
                }
                // The second search begins at the row and column of the first pattern's top end,
                // or at 0, 0 if the first pattern was not found.
                val p = points[4]
                if (p != null) {
                    halfx = p.x.toInt()
                    halfy = p.y.toInt()
                }
                array = findPatternPair(zxing, h, w, halfy, halfx, middlePattern)
                for (i in 0..<4) {
                    points[rightIndices[i]] = array[i]
                }
                // At most one candidate set is produced, and it is kept when either the first
                // pattern's top start or the second pattern's bottom end was found.
                if (points[0] != null || points[3] != null) {
                    result.add(points)
                }
            }
            return result
        }

        @JvmStatic
        fun findPattern(
            zxing: BitMatrix,
            xStart: Int,
            y: Int,
            width: Int,
            pattern: IntArray,
            patternbuffer: IntArray,
        ): IntArray? {
            // The caller's buffer is reused as the run counters and cleared on each call, so its
            // length must equal the pattern's.
            Arrays.fill(patternbuffer, 0)
            var x = xStart
            // Step back over at most three set pixels so the start of the pattern is not missed
            run {
                var skipped = 0
                // Moves left at most three pixels, stopping early at column 0 or at the first
                // unset pixel.
                while (zxing.get(x, y) && x > 0) {
                    if (skipped >= 3) break
                    x--
                    skipped++
                }
            }
            val patternLength = pattern.size
            val counters = patternbuffer
            var counterPosition = 0
            var start = x
            // Runs alternate and start with set pixels; each counter holds one run's width, and
            // isWhite tracks the colour of the current run.
            var isWhite = false
            while (x < width) {
                if (zxing.get(x, y) != isWhite) {
                    counters[counterPosition]++
                } else {
                    // Once every counter is filled, the window is tested. On a miss, the first set
                    // and unset runs are dropped, the rest shift down two places and start
                    // advances by the dropped widths.
                    if (counterPosition == patternLength - 1) {
                        if (patternMismatch(counters, pattern) < MATCHING_THRESHOLD) {
                            // Returns the column where the window began and the first column after
                            // it.
                            return intArrayOf(start, x)
                        }
                        start += counters[0] + counters[1]
                        counterPosition--
                        System.arraycopy(counters, 2, counters, 0, counterPosition)
                        counters[counterPosition] = 0
                        counters[counterPosition + 1] = 0
                    } else {
                        ++counterPosition
                    }
                    counters[counterPosition] = 1
                    isWhite = !isWhite
                }
                x++
            }
            // A pattern that reaches the right edge is tested once more, with its end at the last
            // column.
            if (counterPosition == patternLength - 1) {
                if (patternMismatch(counters, pattern) < MATCHING_THRESHOLD) {
                    return intArrayOf(start, x - 1)
                }
            }
            return null
        }

        @JvmStatic
        fun findPatternPair(
            zxing: BitMatrix,
            maxy: Int,
            maxx: Int,
            yStart: Int,
            x: Int,
            pattern: IntArray,
        ): Array<Point?> {
            val result = arrayOfNulls<Point>(4)
            val patternbuffer = IntArray(pattern.size)
            var startRow = yStart
            var found = false
            // Search every fifth row for the first row that contains the pattern
            while (startRow < maxy) {
                var patternStart = findPattern(zxing, x, startRow, maxx, pattern, patternbuffer)
                if (patternStart != null) {
                    // Walk back up to the topmost row that still contains the pattern
                    while (startRow > 0) {
                        startRow--
                        val previous = findPattern(zxing, x, startRow, maxx, pattern, patternbuffer)
                        if (previous == null) {
                            startRow++
                            break
                        }
                        patternStart = previous
                    }
                    result[0] = Point(patternStart[0].toFloat(), startRow.toFloat())
                    result[1] = Point(patternStart[1].toFloat(), startRow.toFloat())
                    found = true
                    break
                }
                // Stepping five rows at a time can land below a pattern's top, and the upward walk
                // corrects this.
                startRow += 5
            }
            var y = startRow + 1
            if (found) {
                var previous = intArrayOf(result[0]!!.x.toInt(), result[1]!!.x.toInt())
                var skipped = 0
                // Follow the pattern downwards, tolerating up to 25 rows without a close match
                while (y < maxy) {
                    val patternStart = findPattern(zxing, previous[0], y, maxx, pattern, patternbuffer)
                    // A row continues the pattern only if both its start and end columns lie
                    // within four pixels of the last accepted row; each search starts at the last
                    // accepted start column.
                    if (patternStart != null && abs(previous[0] - patternStart[0]) < 5 && abs(previous[1] - patternStart[1]) < 5) {
                        previous = patternStart
                        skipped = 0
                    } else {
                        // The loop stops on the 27th consecutive miss, after skipped has reached
                        // 26.
                        if (skipped > 25) {
                            break
                        }
                        skipped++
                    }
                    y++
                }
                // Backs y up to the last accepted row: with a last match at row 40 and misses on
                // rows 41 to 67, y is 67 and skipped is 26, giving 40.
                y -= skipped + 1
                result[2] = Point(previous[0].toFloat(), y.toFloat())
                result[3] = Point(previous[1].toFloat(), y.toFloat())
            }
            // A pattern spanning fewer than ten rows yields four nulls, as does no match at all,
            // since y is then startRow plus one.
            if (y - startRow < 10) {
                result.fill(element = null)
            }
            return result
        }

        @JvmStatic
        fun patternMismatch(pattern: IntArray, target: IntArray): Float {
            val patternLength = pattern.size
            var sumPattern = 0
            var sumTarget = 0
            for (i in 0..<patternLength) {
                sumPattern += pattern[i]
                sumTarget += target[i]
            }
            // A measured total below the number of units cannot give each unit at least one pixel.
            if (sumPattern < sumTarget) {
                return Float.POSITIVE_INFINITY
            }
            // With the first pattern (17 units), counters 15,2,2,2,2,2,2,7 sum to 34, so a unit is
            // 2 pixels and no run may stray more than 1.6. The two end runs deviate by 1 each,
            // giving 2 / 34 ≈ 0.059, which is under the threshold.
            val unitBarWidth = sumPattern.toFloat() / sumTarget
            val maxVariance = unitBarWidth * 0.8f
            var totalVariance = 0.0f
            for (i in 0..<patternLength) {
                val scaledPattern = target[i] * unitBarWidth
                val patternValue = pattern[i].toFloat()
                val variance = if (patternValue > scaledPattern) {
                    patternValue - scaledPattern
                } else {
                    scaledPattern - patternValue
                }
                if (variance > maxVariance) {
                    return Float.POSITIVE_INFINITY
                }
                totalVariance += variance
            }
            return totalVariance / sumPattern
        }
    }
}
