/*
 * Keyframes for the second arc's tail, rising from 0 to 1 over 1267–1800 ms of each 1800 ms cycle.
 */
package app.core

import androidx.compose.animation.core.KeyframesSpec

val FourthArcKeyframes: KeyframesSpec.KeyframesSpecConfig<Float>.() -> Unit = {

    durationMillis = 1800
    0f at 1267 with DelayedEasing
    1f at 1800
}
