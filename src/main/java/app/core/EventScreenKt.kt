/*
 * Jetpack Compose screen for events, with a header for choosing the date and category, a category
 * dropdown, and an area that shows a loading spinner, an error or the event list. EventScreen
 * observes the view model's LiveData and passes the values, with action callbacks, to
 * EventContent. EventContent holds the dropdown's open state, which the header toggles. The
 * header's date row and category row show the current filters. EventGroupList renders the category
 * choices through EventFilterItem and sends the chosen group, or null for all events, back through
 * onSelectCategory, which also closes the dropdown.
 */
package app.core

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import de.talnolor.android.R
import de.talnolor.style.AppTheme
import de.talnolor.style.LocalAppTypography
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.EventResourceProvider
import de.talnolor.utils.StringUtils

@Composable
fun EventScreen(
    eventViewModel: EventViewModel,
    eventResourceProvider: EventResourceProvider,
    activity: ComponentActivity,
    viewNavigation: ViewNavigation
) {
    Surface {
        Box {
            // Each observed value is nullable because the LiveData may hold nothing yet, so
            // EventContent accepts nulls for all five.
            val dateSelection by eventViewModel.selectedDate.observeAsState()
            val selectedEventCat by eventViewModel.selectedEventCategory.observeAsState()
            val eventGroups by eventViewModel.eventGroups.observeAsState()
            val isLoading by eventViewModel.isLoading.observeAsState()
            val errorRequest by eventViewModel.errorRequest.observeAsState()
            // The action objects are built again on each recomposition and passed in as plain
            // function values.
            EventContent(
                provider = eventResourceProvider,
                dateSelect = dateSelection,
                selectedCategory = selectedEventCat,
                groups = eventGroups,
                isLoading = isLoading,
                errorRequest = errorRequest,
                onOpenAndSelect = OpenEventAction(activity, viewNavigation),
                onSelectDate = SelectEventAction(eventViewModel, activity),
                onSelectCategory = SelectCategoryAction(eventViewModel)
            )
        }
    }
}

@Composable
fun EventGroupList(
    provider: EventResourceProvider,
    groups: Collection<EventGroup>?,
    selectedEventCat: EventGroup?,
    onDismiss: () -> Unit,
    onSelect: (EventGroup?) -> Unit
) {
    // When groups is null, nothing is composed, not even the backdrop.
    if (groups != null) {
        val listOfGroups = groups.toList()
        // Full-size backdrop behind the group list
        Box(
            modifier = Modifier
                .background(AppTheme.colors.scrim, RectangleShape)
                .fillMaxSize()
                .clickable(onClick = { onDismiss() })
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.background)
            ) {
                // The "all events" entry always comes first and uses the same text for its label
                // and its description. It counts as selected exactly when no category object is
                // selected.
                EventFilterItem(
                    stringResource(R.string.haf_all_events),
                    painterResource(R.drawable.haf_filter_event_other),
                    stringResource(R.string.haf_all_events),
                    selectedEventCat == null
                ) {
                    // Null is how the caller learns that the category filter was cleared.
                    onSelect(null)
                }
                Divider(startIndent = AppTheme.dimensions.spacingMedium)
                // Dividers go only between entries. With three groups, dividers follow indices 0
                // and 1 but not 2. One divider always follows the "all events" entry, even when
                // the list is empty.
                for ((index, item) in listOfGroups.withIndex()) {
                    // Selection is decided by equality with the group object, not by id.
                    EventFilterItem(
                        stringResource(id = R.string.haf_descr_events_category, item.name ?: ""),
                        painterResource(provider.getFilterIconResId(item)),
                        item.name ?: "",
                        selectedEventCat == item
                    ) {
                        onSelect(item)
                    }
                    if (index < listOfGroups.lastIndex) {
                        Divider(startIndent = AppTheme.dimensions.spacingMedium)
                    }
                }
            }
        }
    }
}

@Composable
fun EventFilterItem(
    semanticContent: String,
    icon: Painter,
    text: String,
    selected: Boolean,
    onEventFilterClicked: () -> Unit,
) {
    // Modifier order matters here: clickable comes before padding, so the touch area spans the
    // full width, padding included.
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = true) {}
            .clearAndSetSemantics {
                role = Role.RadioButton
                contentDescription = semanticContent
                toggleableState = if (selected) ToggleableState.On else ToggleableState.Off
            }
            .fillMaxWidth()
            .clickable(onClick = {
                onEventFilterClicked()
            })
            .padding(horizontal = appDimensions().spacingMedium)
            .defaultMinSize(minHeight = appDimensions().listItemMinHeight)
    ) {
        // The icon carries no description of its own, since the row's semantics have already been
        // replaced.
        Image(icon, null, Modifier.align(Alignment.CenterVertically))
        // The same spacer width is used on both sides of the text, which takes the remaining width
        // through its weight.
        val spacerModifier = Modifier.width(appDimensions().spacingMedium)
        Spacer(modifier = spacerModifier)
        Text(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(1f),
            text = text,
            color = AppTheme.colors.text
        )
        Spacer(modifier = spacerModifier)
        // The check mark is drawn only for the selected entry, so unselected rows end right after
        // the spacer.
        if (selected) {
            Image(
                painterResource(id = R.drawable.haf_event_check),
                contentDescription = null,
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}

@Composable
fun EventFilterHeader(
    dateText: String,
    selectedEventCat: EventGroup?,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onDateClick: () -> Unit
) {
    // Icons here take their tint from LocalContentColor, so this sets one colour for the whole
    // header.
    CompositionLocalProvider(LocalContentColor provides AppTheme.colors.text) {
        Row(modifier = Modifier.background(AppTheme.colors.headerBackground, RectangleShape)) {
            val iconModifier = Modifier.padding(AppTheme.dimensions.spacingSmall)
            val dateDescription = stringResource(id = R.string.haf_descr_events_date, dateText)
            // The weight gives the date row all the width the category row leaves over, which
            // pushes the category row to the end.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .semantics(mergeDescendants = true) {}
                    .clearAndSetSemantics { contentDescription = dateDescription }
                    .clickable(onClick = { onDateClick() })
            ) {
                Icon(
                    painterResource(R.drawable.haf_event_filter_date),
                    contentDescription = null,
                    modifier = iconModifier
                )
                EventText(Modifier.align(Alignment.CenterVertically), dateText)
            }
            // With no category object, for example when the selected id matched no group, the
            // label falls back to the all-events text.
            val categoryName = selectedEventCat?.name ?: stringResource(id = R.string.haf_all_events)
            val filterDescription = stringResource(id = R.string.haf_descr_events_filter, categoryName)
            Row(
                modifier = Modifier
                    .semantics(mergeDescendants = true) {}
                    .clearAndSetSemantics { contentDescription = filterDescription }
                    .clickable(onClick = { onToggle() })
            ) {
                EventText(Modifier.align(Alignment.CenterVertically), categoryName)
                // The arrow shows the collapse drawable while the dropdown is open and the expand
                // drawable while it is closed.
                Icon(
                    painter = painterResource(
                        id = if (isExpanded) R.drawable.haf_ic_events_collapse_inv else R.drawable.haf_ic_events_expand_inv
                    ),
                    contentDescription = null,
                    modifier = iconModifier
                )
            }
        }
    }
}

@Composable
fun EventText(modifier: Modifier = Modifier, text: String) {
    // Only the shared body style is applied. Colour comes from the style or the surrounding
    // content colour.
    Text(
        text = text,
        modifier = modifier,
        style = LocalAppTypography.current.body
    )
}

@Composable
fun EventContent(
    provider: EventResourceProvider,
    dateSelect: DateSelection?,
    selectedCategory: String?,
    groups: List<EventGroup>?,
    isLoading: Boolean?,
    errorRequest: ResponseError?,
    onOpenAndSelect: (EventGroup) -> Unit,
    onSelectDate: (DateSelection) -> Unit,
    onSelectCategory: (EventGroup?) -> Unit
) {
    val context = LocalContext.current
    // Dropdown visibility is local UI state that remember keeps across recompositions; the
    // ViewModel's isLoading does not drive it.
    var eventDropDown by remember { mutableStateOf(false) }
    // These groups come from the resource provider, not from the groups parameter. They fill the
    // dropdown and back the category lookup.
    val eventGroups by provider.groups.observeAsState()
    // When a date is selected but getNiceDate returns null, the text reads "today". When no date
    // is selected it stays null, and the header still shows "today".
    val selectedDate =
        if (dateSelect != null)
            StringUtils.getNiceDate(
                context, dateSelect
            )
                ?: stringResource(id = R.string.haf_date_today)
        else null
    // selectedCategory is an id. The result is the first group with that id, or null if the groups
    // are not loaded or none matches.
    val selectedEventCategoryObject = eventGroups?.firstOrNull { it.id == selectedCategory }
    Column {
        EventFilterHeader(
            selectedDate ?: stringResource(R.string.haf_date_today),
            selectedEventCategoryObject,
            eventDropDown,
            { eventDropDown = !eventDropDown },
            SelectDateAction(context, dateSelect, onSelectDate)
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = AppTheme.dimensions.listItemMinHeight),
            contentAlignment = Alignment.Center
        ) {
            // While isLoading is true, the progress indicator takes the place of any error text.
            // A null value counts as false.
            if (isLoading == true) {
                CircularProgressIndicator(
                    Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = AppTheme.dimensions.spacingSmall)
                )
            } else if (errorRequest != null) {
                // Any error type other than RESPONSE_EMPTY goes through ErrorMessageFormatter. For
                // an empty response, the message depends on the provider's groups. With no groups,
                // or an empty list, it reads "no event found". With, say, four groups present, it
                // points to the restrictions instead.
                val errorMessage =
                    if (errorRequest.type != ResponseError.ResponseErrorType.RESPONSE_EMPTY) ErrorMessageFormatter.formatErrorForOutput(
                        context, errorRequest
                    ).toString()
                    else {
                        // This reads the provider's current value directly rather than the
                        // observed eventGroups state.
                        val eventGroupList = provider.groups.value
                        if (eventGroupList == null || eventGroupList.isEmpty()) context.getString(R.string.haf_no_event_found)
                        else context.getString(
                            R.string.haf_no_event_found_due_to_restrictions
                        )
                    }
                Text(text = errorMessage)
            }
            // The list is composed whatever the loading and error state. Box children stack in
            // order, so it draws above the spinner or error text.
            if (groups != null) {
                EventList(groups, provider, onOpenAndSelect)
            }
            // Composed last, the dropdown covers everything else in the Box. A tap on its backdrop
            // closes it without changing the category.
            if (eventDropDown) {
                EventGroupList(
                    provider,
                    eventGroups,
                    selectedEventCategoryObject,
                    { eventDropDown = false },
                    {
                        // Any choice, including null for "all events", goes to onSelectCategory, and the
                        // dropdown then closes.
                        onSelectCategory(it)
                        // Closing happens after the callback, so the selection reaches the caller
                        // before the dropdown leaves the composition.
                        eventDropDown = false
                    }
                )
            }
        }
    }
}
