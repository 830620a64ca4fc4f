/*
 * A fun interface, so Kotlin lambdas convert to it; apply maps one value to another.
 */
package haf

fun interface Mapper<in T, out R> {
    fun apply(t: T): R
}
