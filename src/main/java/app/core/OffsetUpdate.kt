/*
 * Callback that passes each offset and velocity to g8.a, then records the offset in the shared
 * ref.
 */
package app.core

import app.core.g8
import kotlin.jvm.internal.Ref

class OffsetUpdate(
    private val state: g8,
    private val ref: Ref.FloatRef,
) : (Float, Float) -> Unit {
    override fun invoke(offset: Float, velocity: Float) {
        state.a(offset, velocity)
        ref.element = offset
    }
}
