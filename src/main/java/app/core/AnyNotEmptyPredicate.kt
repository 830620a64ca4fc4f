/*
 * Returns true when at least one string is non-null and non-empty; ("", null) gives false.
 */
package app.core

object AnyNotEmptyPredicate : Function2<String?, String?, Boolean> {
    override fun invoke(a: String?, b: String?): Boolean =
        !a.isNullOrEmpty() || !b.isNullOrEmpty()
}
