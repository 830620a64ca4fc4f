/*
 * Keyframes for the first arc's tail, rising from 0 to 1 over 333–1183 ms of each 1800 ms cycle.
 */
package app.core

import androidx.compose.animation.core.KeyframesSpec

val SecondArcKeyframes: KeyframesSpec.KeyframesSpecConfig<Float>.() -> Unit = {

    durationMillis = 1800
    0f at 333 with TrailingEasing
    1f at 1183
}
