/*
 * Defines preview lambdas that draw the Text component once for each TextVariant, with different
 * mixes of title, text and left or right icons. There are also blank and empty-state samples. Two
 * wrappers show the same content either on a plain canvas or inside an elevated surface container.
 * The variant previews loop over TextVariant.entries, so every variant is drawn without listing it
 * by hand. The canvas and surface wrappers are built the same way and differ only in the inner
 * content they call.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * One Text per variant, stacked in the enum's declaration order, with only the placeholder text
 * set.
 */
internal val textPreview: @Composable () -> Unit = {
    for (variant in TextVariant.entries) {
        Text(variant = variant, text = "[Text]")
    }
}
/**
 * painterResource loads the drawable during composition, so it can only be called inside a
 * composable lambda like this one.
 */
internal val iconLeftTextPreview: @Composable () -> Unit = {
    for (variant in TextVariant.entries) {
        Text(
            variant = variant,
            text = "[Text]",
            iconLeft = painterResource(R.drawable.nxt_alarm),
            iconLeftDescription = "iconLeft",
        )
    }
}
/**
 * Same as the left-icon preview, with a title added above the text.
 */
internal val titleTextIconPreview: @Composable () -> Unit = {
    for (variant in TextVariant.entries) {
        Text(
            variant = variant,
            title = "[Titel]",
            text = "[Text]", iconLeft = painterResource(R.drawable.nxt_alarm),
            iconLeftDescription = "iconLeft",
        )
    }
}
/**
 * Sets every optional slot the other previews use: title, text and both icons, each icon with its
 * own description.
 */
internal val titleTextTwoIconsPreview: @Composable () -> Unit = {
    for (variant in TextVariant.entries) {
        Text(
            variant = variant,
            title = "[Titel]",
            text = "[Text]",
            iconLeft = painterResource(R.drawable.nxt_alarm),
            iconLeftDescription = "iconLeft",
            iconRight = painterResource(R.drawable.nxt_info),
            iconRightDescription = "iconRight",
        )
    }
}
/**
 * Title and text only, no icons, to compare against the icon variants.
 */
internal val titleTextPreview: @Composable () -> Unit = {
    for (variant in TextVariant.entries) {
        Text(
            variant = variant,
            title = "[Titel]",
            text = "[Text]"
        )
    }
}
internal val emptyTextPreview: @Composable () -> Unit = {
    emptyText()
}
internal val blankPreview: @Composable () -> Unit = {
    blankContent()
}
/**
 * Canvas case: no background or elevation, only 3.dp padding, with a label styled from NxtTheme
 * typography and colors.
 */
private val canvasBlankPreview: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(3.dp)) {
        StyledText("Canvas", NxtTheme.typography.text.body.regular.style, color = NxtTheme.colors.text.primary)
        blankContent()
    }
}
/**
 * Modifier order matters: elevation and the rounded background come first, then a 1.dp outline
 * using the same corner radius. Padding is applied last, so it insets the content while the
 * background and border still reach the edges.
 */
private val surfaceBlankPreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .elevated(Elevation.standard.card.level, surfaceContainerColors())
            .background(
                surfaceContainerColors().background.color,
                roundedShape(surfaceDimensions().container.regular.cornerRadius)
            )
            .outline(
                1.dp,
                surfaceContainerColors().border.regular.color,
                roundedShape(surfaceDimensions().container.regular.cornerRadius)
            )
            .padding(
                horizontal = surfaceDimensions().container.regular.horizontalPadding,
                vertical = surfaceDimensions().container.regular.verticalPadding
            ),
        verticalArrangement = Arrangement.spacedBy(surfaceDimensions().container.regular.spacing),
    ) {
        // The label takes surfaceTypography and surfaceColors rather than NxtTheme, so its text
        // color matches the surface container.
        StyledText("Surface", surfaceTypography().text.body.regular.style, color = surfaceColors().text.primary)
        blankContent()
    }
}

/**
 * Same canvas wrapper as canvasBlankPreview, but it shows emptyText instead of blankContent.
 */
private val canvasPreview: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(3.dp)) {
        StyledText("Canvas", NxtTheme.typography.text.body.regular.style, color = NxtTheme.colors.text.primary)
        emptyText()
    }
}
/**
 * Same surface chain as surfaceBlankPreview; only the inner content differs.
 */
private val surfacePreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .elevated(Elevation.standard.card.level, surfaceContainerColors())
            .background(
                surfaceContainerColors().background.color,
                roundedShape(surfaceDimensions().container.regular.cornerRadius)
            )
            .outline(
                1.dp,
                surfaceContainerColors().border.regular.color,
                roundedShape(surfaceDimensions().container.regular.cornerRadius)
            )
            .padding(
                horizontal = surfaceDimensions().container.regular.horizontalPadding,
                vertical = surfaceDimensions().container.regular.verticalPadding
            ),
        verticalArrangement = Arrangement.spacedBy(surfaceDimensions().container.regular.spacing),
    ) {
        StyledText("Surface", surfaceTypography().text.body.regular.style, color = surfaceColors().text.primary)
        emptyText()
    }
}
