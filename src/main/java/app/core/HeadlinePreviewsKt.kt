/*
 * Renders a headline row with an optional leading icon, headline text with optional trailing
 * content, an optional description beneath it and an optional clickable action label, plus preview
 * compositions that exercise it. Each preview function passes a fixed mix of texts, icon ids and
 * level to HeadlinePreviewContent, which wraps Headline in ComponentTheme and supplies a Toast
 * action and a trailing icon slot. previewHeadlineGroupCanvas stacks all nine previews, each in a
 * labelled HeadlineGroupCanvas. Inside Headline, the text column and the action label share the
 * width left after the icon, and the label is capped at half of that width.
 */
package app.core

import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Minimal case with a headline and an action label only, so Headline renders no leading icon and
 * no description.
 */
@Composable
fun previewHeadlineOnly() {
    HeadlinePreviewContent(
        headline = "Headline only",
        action = "Action",
    )
}

@Composable
fun previewHeadlineAndDescription() {
    HeadlinePreviewContent(
        headline = "Headline",
        description = "and description",
        action = "Action",
    )
}

@Composable
fun previewHeadlineOnlyWithIcon() {
    HeadlinePreviewContent(
        headline = "Headline only",
        trailingIconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        action = "Action",
    )
}

@Composable
fun previewHeadlineDescriptionWarning() {
    // The WARNING level changes nothing visually here; HeadlinePreviewContent uses it only as the
    // trailing icon's contentDescription.
    HeadlinePreviewContent(
        headline = "Headline",
        description = "and description",
        trailingIconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        level = MessageLevel.WARNING,
        action = "Very long action breaking into a new line",
    )
}

@Composable
fun previewLongHeadlineWithDescription() {
    HeadlinePreviewContent(
        headline = "Very very long headline which will eventually break into a new line",
        description = "and description",
        iconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        action = "Action",
    )
}

@Composable
fun previewAllLongTexts() {
    HeadlinePreviewContent(
        headline = "Headline",
        description = "and very very long description which will eventually break into a new line",
        iconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        trailingIconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        level = MessageLevel.WARNING,
        action = "Action",
    )
}

@Composable
fun previewLongHeadlineWithIcon() {
    HeadlinePreviewContent(
        headline = "Very very long headline which will eventually break into a new line",
        iconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        action = "Action",
    )
}

@Composable
fun previewLongHeadlineWarning() {
    HeadlinePreviewContent(
        headline = "Very very long headline which will eventually break into a new line",
        iconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        trailingIconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
        level = MessageLevel.WARNING,
        action = "Action",
    )
}

/**
 * With no action, actionLabel is null, so Headline omits the spacer and the label, and the Toast
 * lambda passed as onAction can never run.
 */
@Composable
fun previewHeadlineWithoutAction() {
    HeadlinePreviewContent(
        headline = "Headline only, no Action",
        trailingIconResId = de.talnolor.android.nxtcomponents.R.drawable.nxt_info,
    )
}

/**
 * Headline component consists of a headline, optional description and an optional action.
 *
 * @param modifier modifier to be applied to the layout.
 * @param headline headline text
 * @param description optional description text
 * @param icon optional painter for the leading icon
 * @param iconResId optional Int resource id for the leading icon, used when [icon] is null
 * @param actionLabel optional action label
 * @param onAction optional action, which will be called when action is clicked
 * @param actionContent optional content shown next to the headline
 */
@Composable
fun Headline(
    modifier: Modifier = Modifier,
    headline: String,
    description: String? = null,
    icon: Painter? = null,
    @DrawableRes
    iconResId: Int? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    actionContent: (@Composable () -> Unit)? = null
) {

    // An explicit painter takes precedence over the resource id. When both are null, no Icon is
    // emitted, and spacedBy adds no leading gap because it only spaces between existing children.
    val icon = icon ?: iconResId?.let { painterResource(id = it) }

    // mergeDescendants folds the icon, texts and label into one semantics node, and
    // HeadlineSemanticsLambda marks that node as a heading.
    Row(
        modifier = modifier.semantics(mergeDescendants = true, properties = HeadlineSemanticsLambda),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        icon?.let {
            // The description is null because the icon is decorative and the adjacent text carries
            // the meaning.
            Icon(
                painter = it,
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .align(Alignment.CenterVertically)
            )
        }

        // Weight 1 gives this box all the width left after the 32dp icon and the 8dp gap.
        BoxWithConstraints(modifier = Modifier.weight(1f)) {
            // maxWidth is captured from this box rather than the outer row, so the label cap
            // excludes the icon. For example, a 300dp box limits the label to 150dp, and longer
            // labels wrap.
            val maxW = this.maxWidth
            Row {
                // Row measures unweighted children first, so the label, capped at maxW/2, is sized
                // before this column. The column then gets the remainder, which is at least maxW/2
                // minus the 8dp spacer.
                Column(modifier = Modifier.weight(1f)) {
                    Row {
                        // Weight with fill = false lets the headline shrink to its text width, so
                        // the trailing content sits right after short text. Long text still wraps
                        // within the remaining space.
                        ThemedText(
                            text = headline,
                            color = themeColors().content.primary,
                            style = themeTypography().text.heading.large,
                            modifier = Modifier.weight(1f, fill = false)
                        )
                        if (actionContent != null) {
                            // This box is unweighted, so it is measured at its own width before
                            // the headline. Its 8dp start padding takes space even when
                            // actionContent emits nothing.
                            Box(
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .padding(start = 8.dp)
                            ) {
                                actionContent()
                            }
                        }
                    }

                    // The description sits under the headline row and spans the column's full
                    // width.
                    description?.let {
                        ThemedText(
                            text = it,
                            color = themeColors().content.secondary,
                            style = themeTypography().text.body.medium.regular
                        )
                    }
                }
                // The label appears whenever actionLabel is non-null, even if onAction is null. In
                // that case the label stays clickable but does nothing.
                if (actionLabel != null) {
                    Spacer(modifier = Modifier.width(8.dp))
                    ThemedText(
                        text = actionLabel,
                        color = themeColors().interactive.primary,
                        style = themeTypography().text.label.regular,
                        modifier = Modifier
                            .clickable {
                                // A null onAction turns the click into a no-op.
                                onAction?.invoke()
                            }
                            .widthIn(max = maxW / 2)
                    )
                }
            }
        }

    }
}

@Composable
fun HeadlinePreviewContent(
    headline: String,
    description: String? = null,
    @DrawableRes
    iconResId: Int? = null,
    @DrawableRes
    trailingIconResId: Int? = null,
    level: MessageLevel = MessageLevel.INFO,
    action: String? = null,
) {
    // The context is read here, in composable scope, because the onAction lambda below is not
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current
    ComponentTheme {
        Spacer(modifier = Modifier.height(8.dp))
        // actionContent is always a non-null lambda here. Headline therefore always adds the
        // padded box, so an 8dp gap follows the headline even when trailingIconResId is null.
        Headline(
            headline = headline,
            description = description,
            iconResId = iconResId,
            actionLabel = action,
            onAction = {
                Toast.makeText(context, "Action clicked", Toast.LENGTH_SHORT).show()
            },
            actionContent = {
                trailingIconResId?.let {
                    // The level's enum name, such as "WARNING" or "INFO", becomes the icon's
                    // spoken description.
                    Icon(
                        painter = painterResource(id = it),
                        contentDescription = level.name
                    )
                }
            }
        )
    }
}

@Composable
fun previewHeadlineGroupCanvas() {
    // The previews stack top-down with a 24dp start inset.
    Column(
        modifier = Modifier.padding(start = 24.dp),
        verticalArrangement = Arrangement.Top
    ) {

        // Each canvas label numbers its preview in call order, from 1 to 9.
        HeadlineGroupCanvas("HeadlineGroupCanvas1") { previewHeadlineOnly() }
        HeadlineGroupCanvas("HeadlineGroupCanvas2") { previewHeadlineAndDescription() }
        HeadlineGroupCanvas("HeadlineGroupCanvas3") { previewHeadlineOnlyWithIcon() }
        HeadlineGroupCanvas("HeadlineGroupCanvas4") { previewHeadlineDescriptionWarning() }
        HeadlineGroupCanvas("HeadlineGroupCanvas5") { previewLongHeadlineWithDescription() }
        HeadlineGroupCanvas("HeadlineGroupCanvas6") { previewAllLongTexts() }
        HeadlineGroupCanvas("HeadlineGroupCanvas7") { previewLongHeadlineWithIcon() }
        HeadlineGroupCanvas("HeadlineGroupCanvas8") { previewLongHeadlineWarning() }
        HeadlineGroupCanvas("HeadlineGroupCanvas9") { previewHeadlineWithoutAction() }
    }
}
