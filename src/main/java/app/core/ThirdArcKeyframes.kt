/*
 * Keyframes for the second arc's head, rising from 0 to 1 over 1000–1567 ms of each 1800 ms cycle.
 */
package app.core

import androidx.compose.animation.core.KeyframesSpec

val ThirdArcKeyframes: KeyframesSpec.KeyframesSpecConfig<Float>.() -> Unit = {

    durationMillis = 1800
    0f at 1000 with EaseOutEasing
    1f at 1567
}
