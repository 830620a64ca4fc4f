/*
 * Joins an array of strings with a separator and splits a string back into fields, taking each
 * separator character as a field break.
 */
package de.talnolor.utils

object ByteArrayTools {
    /** Joins [array] with [separator]. */
    fun toString(array: Array<String>, separator: String): String = array.joinToString(separator)

    /** Splits [string] at each character of [separators], keeping empty fields. */
    fun toArray(string: String, separators: String): Array<String> =
        string.split(*separators.toCharArray()).toTypedArray()
}
