/*
 * Converts server time strings to epoch milliseconds, trying a date-time with an offset first and
 * a plain date second. CurrentTime just holds a millisecond instant.
 */
package haf

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeParseException

/**
 * Parses the server's ISO 8601 times ("2026-12-15T04:47:52Z") and dates ("2026-12-01", local
 * midnight) to epoch milliseconds; null when the text is null or no such time.
 */
object DateParser {
    fun parseMillis(text: String?): Long? = text?.let {
        try {
            // Needs an offset or Z; text without one, such as a bare date, throws here and falls
            // through to the date parse.
            OffsetDateTime.parse(it).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            try {
                // Reached only when the text has no offset. A date such as 2026-12-01 becomes
                // midnight in the device's default zone, so the result depends on that zone.
                LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
            } catch (e: DateTimeParseException) {
                null
            }
        }
    }
}

/** A point in time, now by default. */
class CurrentTime(val timeInMillis: Long = System.currentTimeMillis())
