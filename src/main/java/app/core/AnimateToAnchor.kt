/*
 * Starts an animation with o69.a from draggableState's current value toward the anchor mapped to
 * value. A value with no anchor does nothing.
 */
package app.core

import app.core.g8
import app.core.o69
import app.core.u8
import kotlin.jvm.internal.Ref

suspend fun g8.AnimateToAnchor(
    anchors: Map<Any?, Float>,
    value: Any?,
    draggableState: u8<Any?>,
    velocity: Float
) {

    anchors[value]?.let { anchor ->
        val ref = Ref.FloatRef()
        // A NaN current value starts the animation from 0.
        ref.element = if (draggableState.d().isNaN()) 0f else draggableState.d()
        o69.a(
            ref.element,
            anchor,
            velocity,
            draggableState.c,
            OffsetUpdate(this, ref)
        )
    }
}
