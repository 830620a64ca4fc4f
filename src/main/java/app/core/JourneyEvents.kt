/*
 * Shows an event's detail screen with two parts. A weighted upper area holds the description,
 * rendered through an Android view, or an offline message. A background-colored column below holds
 * the action buttons. The plan-journey button appears only when showPlanJourneyButton is true,
 * which by default mirrors MainConfig's journey-planning setting; the map button is always shown.
 * Clicks go straight to the caller's lambdas.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import de.talnolor.app.MainConfig
import de.talnolor.style.ThemeLocals
import de.talnolor.utils.AppUtils

/**
 * The default for showPlanJourneyButton is read from MainConfig.instance on every call that omits
 * it.
 */
@Composable
fun JourneyEvents(
    description: String?,
    onPlanJourneyClick: () -> Unit,
    onShowMapClick: () -> Unit,
    showPlanJourneyButton: Boolean = !MainConfig.instance.isEventJourneyPlanningDisabled()
) {
    Surface(
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Weight 1 lets this box take all the height the button column leaves, so the
                // buttons stay at the bottom.
                Box(modifier = Modifier.weight(1f)) {
                    val context = LocalContext.current
                    // Connectivity is checked during composition, so the offline message only
                    // changes when this recomposes.
                    if (AppUtils.isDeviceOnline(context)) {

                        // A null description leaves the area empty while online.
                        if (description != null) {
                            showDescription(description = description)
                        }

                    } else {
                        Text(
                            text = stringResource(id = de.talnolor.android.R.string.haf_error_device_offline),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Both buttons share this padded, full-width modifier.
                val modifierWithPadding =
                    Modifier.padding(
                        horizontal = ThemeLocals.LocalDimensions.current.horizontalPadding,
                        vertical = ThemeLocals.LocalDimensions.current.verticalPadding
                    )
                        .fillMaxWidth()


                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.background(ThemeLocals.LocalColors.current.background, RectangleShape)
                ) {

                    if (showPlanJourneyButton) {
                        EventsActionButton(
                            modifier = modifierWithPadding,
                            label = stringResource(id = de.talnolor.android.R.string.haf_events_plan_journey),
                            onClickAction = onPlanJourneyClick
                        )
                    }

                    EventsActionButton(
                        modifier = modifierWithPadding,
                        label = stringResource(de.talnolor.android.R.string.haf_events_detail_map),
                        onClickAction = onShowMapClick
                    )
                }
            }
        }
    )
}

/**
 * Wraps the description in an AndroidView. The remember call is keyed on description, so it keeps
 * the same DescriptionViewFactory until the text changes.
 */
@Composable
fun showDescription(description: String) {
    val modifier = Modifier.fillMaxWidth()
    val viewFactory = remember(description) { DescriptionViewFactory(description) }
    AndroidView(factory = viewFactory, modifier = modifier)
}
