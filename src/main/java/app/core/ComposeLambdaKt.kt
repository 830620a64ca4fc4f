/*
 * Builds composable lambda holders and decides when one recomposition scope may stand in for
 * another. createLambda makes a holder that is never stored in a composer. rememberLambda keeps
 * its holder in the composer's remembered slot, inside a replaceable group keyed by the same key,
 * so later compositions reuse that instance and only swap its block.
 */
package app.core

import kotlin.jvm.internal.Lambda

/**
 * Shifts by degree % 10 * 3 + 1 bits, so degrees 0 to 9 give shifts of 1 to 28; for example,
 * degree 12 gives 2 * 3 + 1 = 7, the same as degree 2.
 */
fun shiftBits(value: Int, degree: Int): Int {
    return value shl (degree % 10 * 3 + 1)
}

fun createLambda(
    key: Int,
    block: Lambda<*>,
    tracked: Boolean,
): ComposableLambdaImpl {
    val composableLambda = ComposableLambdaImpl(key = key, tracked = tracked)
    composableLambda.update(block)
    return composableLambda
}

fun rememberLambda(
    composer: Composer,
    key: Int,
    block: Lambda<*>,
): ComposableLambdaImpl {
    composer.startReplaceableGroup(key)
    val value = composer.rememberedValue()
    val lambda = run {
        if (value !== Composer.Empty) {
            value as ComposableLambdaImpl
        } else {
            val composableLambda = ComposableLambdaImpl(key = key, tracked = true)
            composer.updateRememberedValue(composableLambda)
            composableLambda
        }
    }
    // Runs whether the holder was just created or reused, so it always carries the block from the
    // latest call.
    lambda.update(block)
    composer.endReplaceableGroup()
    return lambda
}

// A scope may be replaced when it is absent, no longer valid, the same scope or anchored at the same place.
fun isReplaceableWith(scope: Scope?, other: Scope): Boolean {
    if (scope == null) {
        return true
    }
    if (scope is ScopeImpl && other is ScopeImpl) {
        val anchor = scope.anchor
        val valid = scope.owner != null && anchor != null && anchor.location != Int.MIN_VALUE
        if (!valid || scope == other || scope.anchor == other.anchor) {
            return true
        }
    }
    return false
}
