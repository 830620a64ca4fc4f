/*
 * Reusable Compose pieces for demo screens: a text-and-switch toggle row, evenly split rows of
 * buttons built from enum entries or from title and callback pairs, and a container that renders
 * the same demo content in two themed settings. None of these composables keeps state of its own.
 * Selection and toggle values come in as parameters and changes go out through callbacks, so
 * callers must hold the state and pass the updated value back on recomposition.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import kotlin.enums.EnumEntries

@Composable
fun labeledSwitch(
    title: String,
    checked: Boolean,
    action: (Boolean) -> Unit
) {
    CanvasTheme {
        Row(
            modifier = Modifier
                .clickable(role = Role.Switch, onClick = { action(!checked) })
        ) {
            Text(
                text = title,
                style = AppTheme.typography.base.body.medium.style,
                modifier = Modifier
                    .align(Alignment.CenterVertically), // Center text vertically
                color = AppTheme.colors.content.primary
            )
            // The switch reports the requested value directly rather than negating it. It is
            // paired with the row's own click handler above.
            Switch(
                checked = checked,
                onCheckedChange = { action(it) }
            )
        }
    }
}

/**
 * Builds one button per entry, in the order of the entries. Each label is the entry's name exactly
 * as declared. An empty entries collection produces an empty row.
 */
@Composable
fun <E : Enum<E>> enumButtonRow(
    entries: EnumEntries<E>,
    setter: (E) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        entries.forEach { renderMode ->
            Button(
                modifier = Modifier.weight(1f),
                onClick = { setter(renderMode) },
                contentPadding = PaddingValues(horizontal = 2.dp, vertical = 2.dp),
                content = {
                    Text(
                        renderMode.name,
                        style = AppTheme.typography.base.body.large.style
                    )
                }
            )
        }
    }
}

@Composable
fun buttonList(list: List<Pair<String, () -> Unit>>) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each pair becomes one button that runs its own callback, so duplicate titles still
        // trigger separate actions. The buttons use the same equal-weight sizing as the enum row.
        list.forEach { (title, onClick) ->
            Button(
                modifier = Modifier.weight(1f),
                onClick = onClick,
                contentPadding = PaddingValues(horizontal = 2.dp, vertical = 2.dp),
                content = {
                    Text(
                        title,
                        style = AppTheme.typography.base.body.large.style
                    )
                }
            )
        }
    }
}

// Shows the content twice: once on the canvas layer and once inside a bordered surface card.
@Composable
fun demoContainer(
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
    ) {
        CanvasTheme {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(3.dp)
            ) {
                Text(
                    "Canvas",
                    style = AppTheme.typography.base.body.medium.style,
                    color = AppTheme.colors.content.primary
                )
                // Content is invoked at two separate call sites. Any state it remembers is
                // therefore kept separately for each copy, and its side effects run twice.
                content()
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        SurfaceTheme {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .elevation(Elevation.levels.medium, AppTheme.palette)
                    .background(
                        AppTheme.palette.background.default,
                        RoundedCornerShape(AppTheme.dimensions.layout.container.cornerRadius)
                    )
                    .border(
                        1.dp,
                        AppTheme.palette.border.default.color,
                        RoundedCornerShape(AppTheme.dimensions.layout.container.cornerRadius)
                    )
                    .padding(
                        horizontal = AppTheme.dimensions.layout.container.horizontalPadding,
                        vertical = AppTheme.dimensions.layout.container.verticalPadding
                    ),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dimensions.layout.container.spacing)
            ) {
                Text(
                    "Surface",
                    style = AppTheme.typography.base.body.medium.style,
                    color = AppTheme.colors.content.primary
                )
                content()
            }
        }
    }
}
