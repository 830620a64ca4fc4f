/*
 * Shows Material snackbars with a fade and scale hand-off between them. SnackbarHost waits a
 * timeout derived from the snackbar's duration and accessibility settings, then dismisses it.
 * SnackbarHostContent keeps a list of entries in a remembered holder, one per snackbar still on
 * screen, and gives each one its own alpha and scale animation. When an outgoing entry finishes
 * fading, it is removed from the list and the stored recompose scope is invalidated so the Box
 * redraws without it.
 */
package app.core

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentRecomposeScope
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.delay

@Composable
fun SnackbarHostContent(
    data: SnackbarData?,
    modifier: Modifier = Modifier,
    content: @Composable (SnackbarData) -> Unit
) {
    val stateHolder = remember { SnackbarStateHolder<SnackbarData?>() }
    // Entries are rebuilt only when the shown data changes; other recompositions reuse them and
    // their running animations.
    if (data != stateHolder.current) {
        stateHolder.current = data
        // Snackbars still on screen stay until their fade-out has finished
        val entries = stateHolder.items.map { it.key }.toMutableList()
        // Prevents a duplicate entry when the new data is still fading out from before.
        if (!entries.contains(data)) {
            entries.add(data)
        }

        stateHolder.items.clear()
        // A null data adds no entry, so only outgoing snackbars remain until they fade.
        entries.filterNotNull().forEach { snackbarData ->
            stateHolder.items.add(
                SnackbarEntry(snackbarData) { children ->
                    val isVisible = snackbarData == data
                    val duration = if (isVisible) 150 else 75
                    // The incoming snackbar waits 75 ms so the old one fades first; with entries
                    // [A, B] and B new, A fades over 0–75 ms and B appears over 75–225 ms, but a
                    // lone snackbar starts at once.
                    val delay = if (!isVisible || entries.filterNotNull().size == 1) 0 else 75
                    val alpha = animatedAlpha(
                        animation = tween(durationMillis = duration, delayMillis = delay, easing = LinearEasing),
                        visible = isVisible,
                        onAnimationFinish = {
                            if (snackbarData != stateHolder.current) {
                                stateHolder.items.removeAll { it.key == snackbarData }
                                stateHolder.scope?.invalidate()
                            }
                        }
                    )
                    val scale = animatedScale(
                        animation = tween(durationMillis = duration, delayMillis = delay, easing = FastOutSlowInEasing),
                        visible = isVisible
                    )
                    Box(
                        Modifier
                            .graphicsLayer(scaleX = scale.value, scaleY = scale.value, alpha = alpha.value)
                            .semantics {
                                // Polite live region lets accessibility services announce the
                                // snackbar without interrupting speech.
                                liveRegion = LiveRegionMode.Polite
                                // Exposes an accessibility dismiss action; returning true reports
                                // it as handled.
                                dismiss {
                                    snackbarData.dismiss()
                                    true
                                }
                            }
                    ) {
                        children()
                    }
                }
            )
        }
    }

    Box(modifier) {
        // Saved so an animation callback can force this Box to recompose after removing an entry.
        stateHolder.scope = currentRecomposeScope
        stateHolder.items.forEach { entry ->
            val current = entry.key
            // Keying by data keeps each entry's remembered animations attached to the same
            // snackbar when the list changes.
            key(current) {
                entry.transition {
                    content(current!!)
                }
            }
        }
    }
}

@Composable
private fun animatedAlpha(
    animation: AnimationSpec<Float>,
    visible: Boolean,
    onAnimationFinish: () -> Unit
): State<Float> {
    // Starts at the opposite end so an appearing entry fades in from 0 and a leaving one fades out
    // from 1.
    val alpha = remember { Animatable(if (!visible) 1f else 0f) }
    LaunchedEffect(visible) {
        // If visible flips mid-animation this coroutine is cancelled, animateTo throws, and
        // onAnimationFinish is skipped.
        alpha.animateTo(if (visible) 1f else 0f, animationSpec = animation)
        onAnimationFinish()
    }
    return alpha.asState()
}

@Composable
private fun animatedScale(
    animation: AnimationSpec<Float>,
    visible: Boolean
): State<Float> {
    // Appearing entries grow from 0.8 to full size; leaving ones shrink back to 0.8.
    val scale = remember { Animatable(if (visible) 0.8f else 1f) }
    LaunchedEffect(visible) {
        scale.animateTo(if (visible) 1f else 0.8f, animationSpec = animation)
    }
    return scale.asState()
}

@Composable
fun SnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarData) -> Unit = { Snackbar(it) }
) {
    val current = hostState.currentSnackbarData
    val accessibilityManager = LocalAccessibilityManager.current
    // Keyed on the current snackbar, so a new one cancels the pending timeout of the previous one.
    LaunchedEffect(current) {
        if (current != null) {
            val durationMillis = when (current.duration) {
                SnackbarDuration.Short -> 4000L
                SnackbarDuration.Long -> 10000L
                // Long.MAX_VALUE makes the delay effectively endless, so an indefinite snackbar is
                // never dismissed by this timer.
                SnackbarDuration.Indefinite -> Long.MAX_VALUE
            }

            // The accessibility manager may lengthen the timeout, treating an action label as a
            // control; with no manager the raw duration is used.
            val timeout = accessibilityManager?.calculateRecommendedTimeoutMillis(
                durationMillis,
                containsControls = current.actionLabel != null
            ) ?: durationMillis

            delay(timeout)
            current.dismiss()
        }
    }

    SnackbarHostContent(hostState.currentSnackbarData, modifier, snackbar)
}
