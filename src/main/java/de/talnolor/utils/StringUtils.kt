/*
 * Formats a selected date for display, naming today and tomorrow by word.
 */
package de.talnolor.utils

import android.content.Context
import app.core.DateSelection
import de.talnolor.android.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object StringUtils {

    /** "Today" or "Tomorrow", else the date in the device's medium date format. */
    fun getNiceDate(context: Context, date: DateSelection): String? = when (date.date) {
        // Compares calendar dates in the system default time zone, so the time of day does not
        // matter.
        LocalDate.now() -> context.getString(R.string.haf_date_today)
        LocalDate.now().plusDays(1) -> context.getString(R.string.haf_date_tomorrow)
        else -> date.date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
    }
}
