/*
 * Keyframes for the first arc's head, rising from 0 to 1 over 0–750 ms of each 1800 ms cycle.
 */
package app.core

import androidx.compose.animation.core.KeyframesSpec

val FirstArcKeyframes: KeyframesSpec.KeyframesSpecConfig<Float>.() -> Unit = {

    durationMillis = 1800
    0f at 0 with LeadingEasing
    1f at 750
}
