/*
 * Draws a clickable card. Defaults for interaction tracking, elevation, shape and colors come from
 * composition locals. A background color, an opaque content color and an elevation are then handed
 * to SurfaceCompat.clickableSurface, whose content re-provides the local content color and lays
 * out the caller's content with padding.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

object ClickableCard {
    /**
     * Clickable surface drawn with the given shape, border, colors and elevation
     * around the custom [content] composable.
     */
    @JvmStatic
    @Composable
    fun drawCard(
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        interactionSource: InteractionTracker = remember { MutableInteractionTracker() },
        elevation: ElevationStyle? = remember(
            Dimension(2f), Dimension(8f), Dimension(0f), Dimension(4f), Dimension(4f)
        ) {
            // Built once and kept across recompositions, since it is only rebuilt when one of the
            // five constant Dimension keys changes.
            DefaultElevationStyle(Dimension(2f), Dimension(8f), Dimension(0f), Dimension(4f), Dimension(4f))
        },
        shape: OutlineShape = localShapeSet.current.defaultShape,
        border: BorderStyle? = null,
        colors: ColorStyle = run {
            val mainColor = localPalette.current.mainColor
            // The last two colors derive from textColor: one at 0.12 alpha blended over
            // surfaceColor, one with alpha from resolveAlpha(0.38f, 0.38f).
            DefaultColorStyle(
                mainColor,
                matchingContentColor(mainColor),
                localPalette.current.textColor.withAlpha(0.12f).blendOver(localPalette.current.surfaceColor),
                localPalette.current.textColor.withAlpha(resolveAlpha(0.38f, 0.38f))
            )
        },
        contentPadding: ContentPadding = ClickableCardDefaults.padding,
        content: @Composable ContentRowScope.() -> Unit
    ) {
        val contentColorState = colors.contentColor(enabled)
        val mergedModifier = modifier.semantics(false) { assignRole(0) }
        val surfaceColor = colors.backgroundColor(enabled).value
        // Only the surface gets this opaque copy; the local content color provided below keeps the
        // state's original alpha.
        val tintedTextColor = contentColorState.value.withAlpha(1.0f)
        // With no style, or no value from it, the card is flat at Dimension(0f).
        val absoluteElevation = elevation?.elevationFor(enabled, interactionSource)?.value ?: Dimension(0f)
        SurfaceCompat.clickableSurface(
            onClick = onClick,
            modifier = mergedModifier,
            enabled = enabled,
            shape = shape,
            color = surfaceColor,
            contentColor = tintedTextColor,
            border = border,
            elevation = absoluteElevation,
            interactionSource = interactionSource,
            content = {
                SurfaceProviderBox.provide(
                    SurfaceProviderText.localContentColor provides contentColorState.value,
                    content = { CardContent(contentPadding, content) })
            }
        )
    }
}
