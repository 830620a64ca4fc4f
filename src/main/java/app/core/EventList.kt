/*
 * Compose pieces of the events screen: a lazily built clickable list of event rows, a simple
 * labelled button, and a factory that makes a padded TextView for an event's description.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import de.talnolor.style.AppDimensions
import de.talnolor.style.AppTheme
import de.talnolor.utils.EventResourceProvider

/**
 * Reads the theme's dimensions during composition, so it may only be called from composable code.
 */
@Composable
fun appDimensions(): AppDimensions = AppTheme.dimensions

/** The events of the day, each with its category's icon, time and place; a tap opens it. */
@Composable
fun EventList(groups: List<EventGroup>, provider: EventResourceProvider, onOpen: (EventGroup) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        items(groups) { group ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onOpen(group) }
                    .padding(horizontal = appDimensions().spacingMedium)
                    .defaultMinSize(minHeight = appDimensions().listItemMinHeight)
            ) {
                // The icon is looked up by the event's category, or by the group id when the event
                // has no category. It is wrapped in an EventGroup because the provider takes one.
                Image(painterResource(provider.getFilterIconResId(EventGroup(group.event?.cat ?: group.id, null))), null,
                    Modifier.align(Alignment.CenterVertically))
                Spacer(Modifier.width(appDimensions().spacingMedium))
                Column(Modifier.align(Alignment.CenterVertically)) {
                    Text(group.name.orEmpty(), color = AppTheme.colors.text)
                    // "1930" becomes "19:30". A missing time or place is left out of the joined
                    // line instead of showing an empty part.
                    val time = group.event?.time?.let { "${it.take(2)}:${it.drop(2).take(2)}" }
                    Text(listOfNotNull(time, group.event?.loc?.name).joinToString(", "), color = AppTheme.colors.text)
                }
            }
        }
    }
}

@Composable
fun EventsActionButton(modifier: Modifier, label: String, onClickAction: () -> Unit) {
    Button(onClick = onClickAction, modifier = modifier) { Text(label) }
}

/** Makes the view that shows an event's description. */
class DescriptionViewFactory(private val description: String) : (Context) -> View {
    override fun invoke(context: Context): View = TextView(context).apply {
        text = description
        // 16 dp in pixels. At density 2.75 that is 44.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }
}
