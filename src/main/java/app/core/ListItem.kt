/*
 * Draws one list row: an optional leading icon, a title with either a subtitle or a label list,
 * and a trailing control picked by the ListItemConfig subtype, with an optional footer label
 * below. TitleListItemConfig unpacks a TitleConfig into TitleListItem. TitleListItem passes its
 * config to ListItemTrailing and its labels to LabelList. With a SwitchConfig, tapping the row
 * toggles the switch; with any other config, tapping calls onClick. The SMALL style hides the
 * subtitle, the footer label and the labels.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

@Composable
fun TitleListItem(
    modifier: Modifier = Modifier,
    style: TitleStyle = TitleStyle.BIG_TITLE,
    icon: Painter? = null,
    iconDescription: String? = null,
    title: String,
    subtitle: String? = null,
    label: String? = null,
    trailingIcon: Painter? = null,
    level: MessageLevel = MessageLevel.INFO,
    propertyConfig: ListItemConfig,
    wrapLabels: Boolean = true,
    labels: List<LabelItem> = emptyList(),
    onClick: () -> Unit = {},
) {
    // Only SMALL hides the extra content; BIG_TITLE and BIG_SUBTITLE both keep the subtitle, the
    // footer label and the labels.
    val showSubtitle = style != TitleStyle.SMALL
    val footerLabel = if (showSubtitle) label else null
    val visibleSubtitle = if (showSubtitle) subtitle else null
    val visibleLabels = if (showSubtitle) labels else emptyList()
    // For a SwitchConfig, a tap anywhere on the row calls onChange with the opposite of checked.
    // Merging descendants makes accessibility announce the row as one toggle with an On/Off state.
    // The role is Checkbox when the favorite star is shown and Switch otherwise.
    val clickModifier = if (propertyConfig is SwitchConfig) {
        Modifier
            .clickable(role = if (propertyConfig.showFavorite) Role.Checkbox else Role.Switch) {
                propertyConfig.onChange(!propertyConfig.checked)
            }
            .semantics(mergeDescendants = true) {
                toggleableState = if (propertyConfig.checked) ToggleableState.On else ToggleableState.Off
            }
    } else {
        // Every config that is not a SwitchConfig, including TextConfig, ChevronConfig and
        // ButtonConfig, makes the row act as a button that calls onClick.
        Modifier.clickable(role = Role.Button, onClick = onClick)
    }
    Column(modifier = modifier.fillMaxWidth()) {
        // BoxWithConstraints supplies the maxWidth that caps the trailing content below.
        BoxWithConstraints(modifier = Modifier.background(Color.Transparent, RectangleShape).then(clickModifier)) {
            // Labels shown below a subtitle start where the title text starts
            var labelPadding = 0.dp
            Column {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (icon != null) {
                        Icon(
                            painter = icon,
                            contentDescription = iconDescription,
                            modifier = Modifier.size(if (style == TitleStyle.SMALL) 24.dp else 32.dp),
                            tint = NxtTheme.colors.text.primary,
                        )
                        // 44.dp is the 32.dp icon plus the 12.dp row spacing, so indented labels
                        // line up with the title. The 24.dp SMALL icon is not a concern here,
                        // because SMALL never shows a subtitle and so never uses this padding.
                        labelPadding += 44.dp
                    }
                    // weight(1f) gives the text column all the width left over by the icon and the
                    // trailing row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Text(
                            text = title,
                            style = when (style) {
                                TitleStyle.BIG_TITLE -> NxtTheme.typography.text.body.strong.style
                                TitleStyle.BIG_SUBTITLE -> NxtTheme.typography.text.body.regular.style
                                TitleStyle.SMALL -> NxtTheme.typography.text.body.strong.style
                            },
                            color = when (style) {
                                TitleStyle.BIG_TITLE -> NxtTheme.colors.text.primary
                                TitleStyle.BIG_SUBTITLE -> NxtTheme.colors.text.secondary
                                TitleStyle.SMALL -> NxtTheme.colors.text.primary
                            },
                        )
                        // With no visible subtitle, the labels sit straight under the title inside
                        // the text column with no indent. For SMALL, visibleLabels is empty, so
                        // nothing is drawn.
                        if (visibleSubtitle != null) {
                            Text(
                                text = visibleSubtitle,
                                style = if (style == TitleStyle.BIG_SUBTITLE) {
                                    NxtTheme.typography.text.body.strong.style
                                } else {
                                    NxtTheme.typography.text.body.regular.style
                                },
                                color = if (style == TitleStyle.BIG_SUBTITLE) {
                                    NxtTheme.colors.text.primary
                                } else {
                                    NxtTheme.colors.text.secondary
                                },
                            )
                        } else {
                            LabelList(labels = visibleLabels, wrap = wrapLabels)
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // level affects the row only when a trailing icon is given.
                        trailingIcon?.let { MessageLevelIcon(it, level = level) }
                        // Trailing content can take at most half the row width. For example, a
                        // 360.dp row allows it 180.dp.
                        ListItemTrailing(
                            config = propertyConfig,
                            modifier = Modifier.widthIn(max = maxWidth / 2)
                        )
                    }
                }
                // When there is a subtitle, the labels move below the whole row and are indented
                // by labelPadding, which is 44.dp with an icon and 0.dp without.
                if (visibleSubtitle != null) {
                    LabelList(labels = visibleLabels, wrap = wrapLabels, startPadding = labelPadding)
                }
            }
        }
        // The footer sits outside the clickable box, so tapping it does not trigger the row's
        // click or toggle.
        footerLabel?.let {
            Text(
                text = it,
                style = NxtTheme.typography.text.body.strong.style,
                modifier = Modifier.padding(top = 8.dp),
                color = NxtTheme.colors.text.secondary,
            )
        }
    }
}

/**
 * Passes every TitleConfig field to TitleListItem unchanged and adds only the caller's modifier.
 */
@Composable
fun TitleListItemConfig(
    config: TitleConfig,
    modifier: Modifier = Modifier,
) {
    TitleListItem(
        modifier = modifier,
        style = config.style,
        icon = config.icon,
        iconDescription = config.iconDescription,
        title = config.title,
        subtitle = config.subtitle,
        label = config.label,
        trailingIcon = config.trailingIcon,
        level = config.level,
        propertyConfig = config.propertyConfig,
        wrapLabels = config.wrapLabels,
        labels = config.labels,
        onClick = config.onClick,
    )
}

@Composable
fun ListItemPreview() {
    // The demo container is given no content.
    ComponentDemos.demoContainer {
    }
}


@Composable
fun ListItemTrailing(config: ListItemConfig, modifier: Modifier = Modifier) {
    // Picks the trailing content by config subtype; any type not matched here draws nothing.
    when (config) {
        is TextConfig -> Text(
            text = config.text,
            style = NxtTheme.typography.text.caption.strong,
            modifier = modifier.semantics {},
            color = NxtTheme.colors.accent.primary
        )
        is ChevronConfig -> Icon(
            painter = painterResource(
                when (config.direction) {
                    ChevronDirection.RIGHT -> R.drawable.nxt_chevron_right
                    ChevronDirection.UP -> R.drawable.nxt_chevron_up
                    ChevronDirection.DOWN -> R.drawable.nxt_chevron_down
                }
            ),
            contentDescription = null,
            modifier = modifier.size(24.dp),
            tint = NxtTheme.colors.text.secondary
        )
        is ButtonConfig -> if (config.primary) PrimaryButton(
            modifier,
            ButtonSize.SMALL,
            config.text,
            config.icon,
            config.enabled,
            loading = config.loading,
            onClick = config.onClick,
        ) else SecondaryButton(
            modifier,
            ButtonSize.SMALL,
            config.text,
            config.icon,
            config.enabled,
            loading = config.loading,
            onClick = config.onClick,
        )
        is SwitchConfig -> {
            // The favorite variant shows a star instead of a Switch; the star is the active
            // drawable while checked.
            if (config.showFavorite) {
                val icon = if (config.checked) {
                    painterResource(R.drawable.nxt_favorite_active)
                } else {
                    painterResource(R.drawable.nxt_favorite)
                }
                // The toggle lambda is remembered per config and rebuilt when config changes, so
                // it always negates the current checked value.
                val onToggle = remember(config) { { config.onChange(!config.checked) } }
                // The star has its own clickable, so a tap on the star is handled here, separately
                // from the row's own toggle.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = modifier
                        .size(24.dp)
                        .semantics {}
                        .clickable(onClick = onToggle),
                    tint = NxtTheme.colors.text.secondary
                )
            } else {
                // The plain switch passes onChange straight through and respects the enabled flag.
                Switch(
                    checked = config.checked,
                    onCheckedChange = config.onChange,
                    modifier = modifier.semantics {},
                    enabled = config.enabled
                )
            }
        }
        else -> Unit
    }
}

@Composable
fun LabelList(labels: List<LabelItem>, wrap: Boolean, startPadding: androidx.compose.ui.unit.Dp = 0.dp) {
    // An empty list draws nothing, not even the spacer.
    if (labels.isNotEmpty()) {
        Spacer(Modifier.height(NxtTheme.dimens.spacing.small))
        LabelRow(
            Modifier.padding(start = startPadding),
            labels,
            wrap,
            false
        )
    }
}
