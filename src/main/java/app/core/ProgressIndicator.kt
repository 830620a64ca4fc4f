/*
 * Draws horizontal progress bars on a Compose canvas, either as a fixed fraction or as an endless
 * animation. DeterminateIndicator and IndeterminateIndicator each paint a full-width track and
 * then one or more segments through drawLinearIndicator, which turns fractions into pixels and
 * mirrors them for right-to-left layouts. ProgressLabel picks one of the two indicators depending
 * on whether a percentage is given, and can add a caption under it. ProgressDemo steps a
 * percentage in 25-point jumps and animates it, showing both kinds of indicator with and without
 * text.
 */
package app.core

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.Button
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// Height of the indicator canvas and stroke width of the track
val StrokeInset = 2.dp

// Stroke width of the progress line drawn over the track
val StrokeWidth = 6.dp

/**
 * Easing for the first arc's head.
 */
val LeadingEasing = CubicBezierEasing(0.2f, 0f, 0.8f, 1f)

/**
 * Easing for the first arc's tail.
 */
val TrailingEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)

/**
 * Easing for the second arc's head.
 */
val EaseOutEasing = CubicBezierEasing(0f, 0f, 0.65f, 1f)

/**
 * Easing for the second arc's tail.
 */
val DelayedEasing = CubicBezierEasing(0.1f, 0f, 0.45f, 1f)

@Composable
fun DeterminateIndicator(
    modifier: Modifier = Modifier,
    progress: Float,
    color: Color,
    trackColor: Color,
) {
    // Out-of-range input is clamped, so 1.3 draws a full bar and -0.2 draws none.
    val coerced = progress.coerceIn(0f, 1f)

    // The semantics report the clamped fraction, so accessibility services get the same value that
    // is drawn.
    Canvas(
        modifier
            .progressSemantics(coerced)
            .size(240.dp, StrokeInset)
    ) {
        val strokeWidthPx = StrokeInset.toPx()

        drawLinearIndicator(
            startFraction = 0f,
            endFraction = 1f,
            strokeWidth = strokeWidthPx,
            color = trackColor,
            drawScope = this
        )

        // The filled segment is painted after the track so it sits on top.
        drawLinearIndicator(
            startFraction = 0f,
            endFraction = coerced,
            strokeWidth = StrokeWidth.toPx(),
            color = color,
            drawScope = this
        )
    }
}

@Composable
fun IndeterminateIndicator(
    modifier: Modifier = Modifier,
    color: Color,
    trackColor: Color,
) {

    // A single transition drives all four values, and each keyframe set spans 1800 ms, so the head
    // and tail of every arc stay in step on each repeat.
    val infiniteTransition = rememberInfiniteTransition()
    val firstArcHead by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(keyframes(FirstArcKeyframes))
    )

    val firstArcTail by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(keyframes(SecondArcKeyframes))
    )

    val secondArcHead by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(keyframes(ThirdArcKeyframes))
    )

    val secondArcTail by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(keyframes(FourthArcKeyframes))
    )

    Canvas(
        modifier = modifier
            .progressSemantics()
            .size(240.dp, StrokeInset)
    ) {
        val strokeWidthPx = StrokeInset.toPx()
        drawLinearIndicator(
            startFraction = 0f,
            endFraction = 1f,
            strokeWidth = strokeWidthPx,
            color = trackColor,
            drawScope = this
        )

        // An arc is drawn only while its head is ahead of its tail. At 900 ms the first head is
        // already 1 and the first tail is partway up, so a shrinking segment shows. At 300 ms the
        // tail is still 0, so the segment spans from 0 up to the head's value.
        if (firstArcHead - firstArcTail > 0f) {
            drawLinearIndicator(
                startFraction = firstArcHead,
                endFraction = firstArcTail,
                strokeWidth = StrokeWidth.toPx(),
                color = color,
                drawScope = this
            )
        }

        // The second arc runs in the later part of the cycle: its head moves from 1000 to 1567 ms
        // and its tail from 1267 to 1800 ms.
        if (secondArcHead - secondArcTail > 0f) {
            drawLinearIndicator(
                startFraction = secondArcHead,
                endFraction = secondArcTail,
                strokeWidth = StrokeWidth.toPx(),
                color = color,
                drawScope = this
            )
        }
    }
}

@Composable
fun ProgressLabel(
    modifier: Modifier = Modifier,
    progress: Float? = null,
    text: String? = null,
) {
    // Both indicator kinds use the same theme colours, so switching between them keeps the look.
    val indicatorColor = AppTheme.accents.progress.primary
    val trackColor = AppTheme.colors.neutral.light

    Column(
        modifier = modifier
            .semantics(mergeDescendants = true, properties = ProgressSemantics),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Bottom),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null progress selects the animated indicator; any number, including 0, gives a
        // determinate bar.
        if (progress != null) {
            DeterminateIndicator(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                progress = progress / 100,
                color = indicatorColor,
                trackColor = trackColor,
            )
        } else {
            IndeterminateIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = indicatorColor,
                trackColor = trackColor,
            )
        }

        // The caption is optional; with null text only the bar is shown.
        if (text != null) {
            Text(
                text = text,
                color = AppTheme.colors.neutral.medium,
                style = AppTheme.typography.text.small.regular.style
            )
        }
    }
}

@Composable
fun ProgressDemo() {
    // This holds the target percentage, and the bars read the animated value below instead, so
    // each jump slides smoothly.
    var currentProgress by remember { mutableFloatStateOf(0f) }
    val animatedProgress by animateFloatAsState(
        targetValue = currentProgress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = ""
    )
    Column {
        Button(
            onClick = {
                if (currentProgress < 100f) {
                    // Clicks move the target through 0, 25, 50, 75 and 100. Once it reaches 100,
                    // the next click resets it to 0.
                    currentProgress += 25f
                } else {
                    currentProgress = 0f
                }
            }
        ) {
            Text("+25%")
        }

        ContentContainer {
            Column(
                modifier = Modifier.padding(3.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "Indeterminate",
                    color = AppTheme.colors.neutral.medium,
                    style = AppTheme.typography.text.small.bold.style
                )

                // Indeterminate progress indicator with text only
                ProgressLabel(
                    text = "Text",
                    progress = null,
                )

                // Indeterminate progress indicator without text
                ProgressLabel(
                    progress = null,
                    text = null
                )

                // Extra gap between the indeterminate and determinate groups, on top of the
                // column's 10 dp spacing.
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    "Determinate",
                    color = AppTheme.colors.neutral.medium,
                    style = AppTheme.typography.text.small.bold.style
                )

                // Determinate progress indicator with a percentage displayed using text
                ProgressLabel(
                    progress = animatedProgress,
                    text = "$currentProgress%"
                )

                // Determinate progress indicator without text
                ProgressLabel(
                    progress = animatedProgress,
                    text = null,
                )
            }
        }
    }
}

/**
 * Draws one horizontal segment between two fractions of the canvas width, vertically centred. Its
 * callers pass a DrawScope and rely on it for the size and layout direction.
 */
fun drawLinearIndicator(
    startFraction: Float,
    endFraction: Float,
    strokeWidth: Float,
    color: Color,
    drawScope: DrawScope
) {
    val width = drawScope.size.width
    val height = drawScope.size.height
    val yCenter = height / 2
    val isLtr = drawScope.layoutDirection == LayoutDirection.Ltr

    // In right-to-left layouts both ends are mirrored and swapped. With width 240 and fractions
    // 0.2 to 0.5, LTR draws 48–120 and RTL draws 120–192.
    val startPixels =
        (if (isLtr) startFraction else 1f - endFraction) * width
    val endPixels =
        (if (isLtr) endFraction else 1f - startFraction) * width

    // When the canvas is taller than it is wide, the line is drawn unclamped with the default cap.
    if (height > width) {
        drawScope.drawLine(
            color = color,
            start = Offset(startPixels, yCenter),
            end = Offset(endPixels, yCenter),
            strokeWidth = strokeWidth
        )
    } else {
        // A round cap reaches half the stroke width past each end point.
        val halfStroke = strokeWidth / 2

        // Keep the rounded caps inside the canvas
        val coerceRange = halfStroke..width - halfStroke
        // Clamping pulls the end points in, so a full-width segment of stroke 6 px on a 240 px
        // canvas runs from 3 to 237.
        val drawStart = startPixels.coerceIn(coerceRange)
        val drawEnd = endPixels.coerceIn(coerceRange)


        // Equal fractions are skipped, since a zero-length line with round caps would still paint
        // a dot. This means a progress of 0 shows only the track.
        if (abs(endFraction - startFraction) > 0) {
            drawScope.drawLine(
                color = color,
                start = Offset(drawStart, yCenter),
                end = Offset(drawEnd, yCenter),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }
    }
}
