/*
 * A no-argument function that always returns the Boolean given at construction.
 */
package app.core

class ConstantBooleanLambda(
    val value: Boolean
) : Function0<Boolean> {
    override fun invoke(): Boolean = value
}
