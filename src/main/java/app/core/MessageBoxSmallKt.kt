/*
 * Draws a compact notice row whose look is set by a variant, plus a preview that lets you edit
 * that row's inputs live. MessageBoxSmall derives every color, icon size, text style and padding
 * from the variant and position. It then lays out an optional leading icon, the text and, only
 * when a click handler is given, a trailing chevron. The preview keeps text, count, variant, icon
 * and action in remembered state and draws count boxes so that the spacing of a group can be
 * checked.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * A small inline notice box. When [onClick] is non-null it renders as a tappable action row
 * (with a trailing chevron); otherwise as a static notice. [position] drops the outer top or
 * bottom spacing so that several boxes can be stacked as a group.
 */
@Composable
fun MessageBoxSmall(
    variant: MessageBoxVariant,
    text: String,
    icon: Painter? = null,
    position: MessageBoxPosition = MessageBoxPosition.MIDDLE,
    onClick: (() -> Unit)? = null,
) {
    // The five when blocks below read from these two palettes. ATTRIBUTE takes none of its colors
    // from them: its container and border are transparent and its icon and text use the theme's
    // content colors, so it reads as plain inline text.
    val colors = NxtTheme.messageBoxColors
    val borderColors = NxtTheme.messageBoxBorderColors
    val containerColor: Color = when (variant) {
        MessageBoxVariant.ERROR -> colors.error.background
        MessageBoxVariant.WARNING -> colors.warning.background
        MessageBoxVariant.SUCCESS -> colors.success.background
        MessageBoxVariant.INFO -> colors.info.background
        MessageBoxVariant.ATTRIBUTE -> Color.Transparent
    }
    val borderColor: Color = when (variant) {
        MessageBoxVariant.ERROR -> borderColors.error.color
        MessageBoxVariant.WARNING -> borderColors.warning.color
        MessageBoxVariant.SUCCESS -> borderColors.success.color
        MessageBoxVariant.INFO -> borderColors.info.color
        MessageBoxVariant.ATTRIBUTE -> Color.Transparent
    }
    val iconTint: Color = when (variant) {
        MessageBoxVariant.ERROR -> colors.error.icon
        MessageBoxVariant.WARNING -> colors.warning.icon
        MessageBoxVariant.SUCCESS -> colors.success.icon
        MessageBoxVariant.INFO -> colors.info.icon
        MessageBoxVariant.ATTRIBUTE -> NxtTheme.contentColors.primary
    }
    // The 8dp gap next to each icon is padding applied after size, so it comes out of this box.
    // For example, a 20dp icon is left 12dp wide for its glyph.
    val iconSize = if (variant == MessageBoxVariant.ATTRIBUTE) 24.dp else 20.dp
    val contentColor: Color = when (variant) {
        MessageBoxVariant.ERROR -> colors.error.onSurface
        MessageBoxVariant.WARNING -> colors.warning.onSurface
        MessageBoxVariant.SUCCESS -> colors.success.onSurface
        MessageBoxVariant.INFO -> colors.info.onSurface
        MessageBoxVariant.ATTRIBUTE -> NxtTheme.contentColors.primary
    }
    val chevronTint: Color = when (variant) {
        MessageBoxVariant.ERROR -> colors.error.chevron
        MessageBoxVariant.WARNING -> colors.warning.chevron
        MessageBoxVariant.SUCCESS -> colors.success.chevron
        MessageBoxVariant.INFO -> colors.info.chevron
        MessageBoxVariant.ATTRIBUTE -> NxtTheme.contentColors.secondary
    }
    val textStyle = if (variant == MessageBoxVariant.ATTRIBUTE) {
        NxtTheme.typography.bodySmall
    } else {
        NxtTheme.typography.bodyMedium
    }
    // Spacing outside the box depends only on position. FIRST_CHILD drops the top 4dp, LAST_CHILD
    // drops the bottom 4dp and MIDDLE keeps both, so two adjacent MIDDLE boxes sit 8dp apart.
    val topPadding = if (position == MessageBoxPosition.FIRST_CHILD) 0.dp else 4.dp
    val bottomPadding = if (position == MessageBoxPosition.LAST_CHILD) 0.dp else 4.dp
    // ATTRIBUTE has no inner padding, so its content lines up flush with the text around it.
    val horizontalPadding = if (variant == MessageBoxVariant.ATTRIBUTE) 0.dp else 8.dp
    val verticalPadding = if (variant == MessageBoxVariant.ATTRIBUTE) 0.dp else 4.dp
    val shape = RoundedCornerShape(NxtTheme.dimensions.messageBoxCornerRadius)

    // Order matters here. The outer padding comes first so the gap lies outside the clip and the
    // click area. Clipping comes before clickable so the ripple keeps the rounded corners. The 1dp
    // padding after the border keeps the content off the border stroke.
    Row(
        modifier = Modifier
            .padding(top = topPadding, bottom = bottomPadding)
            .clip(shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics(mergeDescendants = true) {}
            .background(containerColor)
            .border(1.dp, borderColor, shape)
            .padding(1.dp)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
    ) {
        if (icon != null) {
            Icon(
                painter = icon,
                contentDescription = null,
                tint = iconTint,
                modifier = Modifier.size(iconSize).padding(end = 8.dp),
            )
        }
        // weight(1f) lets the text take whatever width the icons leave. Long text then wraps
        // instead of pushing the chevron out of the row.
        Text(
            text = text,
            style = textStyle,
            color = contentColor,
            modifier = Modifier.weight(1f).align(Alignment.CenterVertically),
        )
        // Both icons pass a null contentDescription. With the merged semantics above, the row is
        // announced by its text alone.
        if (onClick != null) {
            Icon(
                painter = painterResource(R.drawable.nxt_chevron_right),
                contentDescription = null,
                tint = chevronTint,
                modifier = Modifier.size(iconSize).padding(start = 8.dp),
            )
        }
    }
}

@Composable
@Preview
fun MessageBoxSmallsPreview() {
    // fillMaxSize followed by wrapContentSize centers the column within the preview area.
    Column(modifier = Modifier.fillMaxSize().wrapContentSize()) {
        var text by remember { mutableStateOf("") }
        var count by remember { mutableIntStateOf(1) }
        var variant by remember { mutableStateOf(MessageBoxVariant.INFO) }
        var hasIcon by remember { mutableStateOf(true) }
        // Holds either an empty lambda or null. Only this null-ness decides whether the boxes are
        // clickable and show a chevron, so the switch below just swaps between the two.
        var action by remember { mutableStateOf<(() -> Unit)?>({}) }
        demoContainer {
            TextField(
                value = text,
                modifier = Modifier.fillMaxWidth(),
                onValueChange = { text = it },
                label = { Text("Text") },
            )
            // Input that does not parse keeps the previous count, so the field cannot be emptied.
            // The lambda parameter shadows the outer text state, so only count changes. A negative
            // entry such as -1 parses and makes repeat draw no boxes.
            TextField(
                value = "$count",
                modifier = Modifier.fillMaxWidth(),
                onValueChange = { text-> count = text.toIntOrNull() ?: count },
                label = { Text("Count") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Text(
                "Count will add the number of MessageboxSmall. If more than 1 is chosen, the " +
                        "last MessageboxSmall will be a Last Child and the first a First Child.",
                style = NxtTheme.typography.bodySmall,
                color = NxtTheme.contentColors.primary,
            )
            Row {
                labeledSwitch("Has action?", isChecked = action != null, onCheckedChange = { action = if (it) { {} } else null })
                labeledSwitch("Has icon?", isChecked = hasIcon, onCheckedChange = { hasIcon = it })
            }
            enumButtonRow(
                values = MessageBoxVariant.entries,
                onClick = { variant = it })
            Text(
                "The upper part doesn't represent components and is only for editing the " +
                        "component below.\n" +
                        "The component starts here:",
                style = NxtTheme.typography.bodySmall,
                color = NxtTheme.contentColors.primary,
            )
        }
        buttonList {
            repeat(count) {
                // Without hasIcon, icon is null and MessageBoxSmall skips the leading Icon
                // entirely.
                val icon: Painter? = if (hasIcon) painterResource(R.drawable.nxt_alarm) else null
                MessageBoxSmall(
                    variant = variant,
                    text = text,
                    icon = icon,
                    onClick = action,
                    position = when {
                        // Example with count 3: index 0 is FIRST_CHILD, index 1 is MIDDLE and
                        // index 2 is LAST_CHILD. With count 1, the count > 1 guards send index 0
                        // to MIDDLE, so a lone box keeps both outer paddings instead of matching
                        // the first branch.
                        it == 0 && count > 1 -> MessageBoxPosition.FIRST_CHILD
                        it == count-1 && count > 1 -> MessageBoxPosition.LAST_CHILD
                        else -> MessageBoxPosition.MIDDLE
                    },
                )
            }
        }
    }
}
