/*
 * Function objects that the event screens pass as callbacks. They open an event's detail screen,
 * change the selected date or category in EventViewModel, or pick a date through a dialog.
 */
package app.core

import android.app.DatePickerDialog
import android.content.Context
import androidx.activity.ComponentActivity
import java.time.LocalDate

/** Opens the detail screen of the event entry that was tapped. */
class OpenEventAction(private val activity: ComponentActivity, private val viewNavigation: ViewNavigation) : (EventGroup) -> Unit {
    override fun invoke(group: EventGroup) {
        // Category groups carry no event, so tapping one does nothing.
        val event = group.event ?: return
        viewNavigation.navigate(EventDetailScreen.create(event), 0)
    }
}

/** Shows the events of the chosen date. */
class SelectEventAction(private val eventViewModel: EventViewModel, private val activity: ComponentActivity) : (DateSelection) -> Unit {
    override fun invoke(date: DateSelection) = eventViewModel.selectDate(date)
}

/** Filters the events by the chosen category; null shows all events. */
class SelectCategoryAction(private val eventViewModel: EventViewModel) : (EventGroup?) -> Unit {
    override fun invoke(group: EventGroup?) = eventViewModel.selectCategory(group?.id)
}

/** Opens a date picker on [dateSelect] (today if null) and hands the chosen date to [onSelect]. */
class SelectDateAction(
    private val context: Context,
    private val dateSelect: DateSelection?,
    private val onSelect: (DateSelection) -> Unit
) : () -> Unit {
    override fun invoke() {
        val date = dateSelect?.date ?: LocalDate.now()
        // DatePickerDialog counts months from zero. March goes in as monthValue 3 − 1 = 2 and
        // comes back as 2 + 1 = 3.
        DatePickerDialog(context, { _, year, month, day -> onSelect(DateSelection(LocalDate.of(year, month + 1, day))) },
            date.year, date.monthValue - 1, date.dayOfMonth).show()
    }
}
