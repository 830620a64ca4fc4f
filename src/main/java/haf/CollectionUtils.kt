/*
 * Both helpers return the first element, or null for a null or empty list.
 */
package haf

object CollectionUtils {
    fun <T> firstOrNull(list: List<T>?): T? = list?.firstOrNull()

    fun <T> first(list: List<T>?): T? = firstOrNull(list)
}
