/*
 * Formats a CurrentTime's millisecond timestamp as a date or a time of day. Dates go through
 * DateUtils.formatDateTime with the flags of the chosen DateFormatType. With withNow, a timestamp
 * that falls on today in the system time zone is given as the "today" string instead.
 */
package de.talnolor.utils.extension

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import de.talnolor.booking.R
import haf.CurrentTime
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * Each constant holds the DateUtils.formatDateTime flags for that style; the output follows the
 * device locale.
 */
enum class DateFormatType(val flags: Int) {
    /** e.g. "Tue, Dec 15, 2026" */
    NORMAL(DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_ALL),
    /** e.g. "12/15/2026", without the weekday */
    SHORT_NODAY(DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NUMERIC_DATE),
}

/** The date in the [type]'s format; with [withNow], today's date is given as "Today". */
fun CurrentTime.getDateString(context: Context, type: DateFormatType = DateFormatType.NORMAL, withNow: Boolean = false): String =
    if (withNow && Instant.ofEpochMilli(timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate() == LocalDate.now()) context.getString(R.string.haf_xbook_today)
    else DateUtils.formatDateTime(context, timeInMillis, type.flags)

/** The time of day in the user's 12 or 24 hour format. */
fun CurrentTime.getTimeString(context: Context): String = DateFormat.getTimeFormat(context).format(Date(timeInMillis))
