package app.core

/**
 * Creates a new, non-null vector instance.
 */
public fun yg.createEmpty(): yg = c()

/**
 * Creates a copy of this vector, element by element.
 */
public fun yg.copyOf(): yg {
    val vector = createEmpty()
    for (i in 0 until vector.b()) {
        vector.e(a(i), i)
    }
    return vector
}

/**
 * Returns `true` if this is a [ux7] or a [ForcedCancellationException]. `false` otherwise.
 */
public fun Throwable.isCancellation(): Boolean =
    this is ux7 || this is ForcedCancellationException
