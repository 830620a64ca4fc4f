/*
 * Lambda that casts its argument to Int?, forwards a non-null index to owner.g, and returns d1a.a.
 */
package app.core

import kotlin.jvm.internal.Lambda

/**
 * Forwards a non-null index to [yg0.g].
 */
class IndexCallbackLambda(val owner: yg0) : Lambda<Any?>(1), yt2 {
    override fun invoke(value: Any?): Any? {
        // A non-Int argument throws ClassCastException.
        val index = value as Int?
        if (index != null) {
            owner.g.invoke(index)
        }
        return d1a.a
    }
}
