/*
 * Adapts an offset supplier into a magnifier-scope function that ignores its scope argument.
 */
package app.core

import kotlin.jvm.internal.Lambda

class MagnifierPositionLambda(val positionProvider: () -> Offset) : Lambda<Offset>(1), (MagnifierScope) -> Offset {
    override fun invoke(p1: MagnifierScope): Offset {
        return positionProvider()
    }
}
