/*
 * Formats booking detail texts from raw values; each method returns null when its input is
 * missing.
 */
package haf

import android.app.Application
import android.text.format.DateUtils
import de.talnolor.booking.R
import de.talnolor.utils.getCurrencyString

/**
 * Formats the texts of a booking's details: title, price, elapsed time and duration.
 */
open class BookingContext(val context: Application) {
    fun formatTitle(title: String?): String? = title

    /**
     * Both amount and currency are needed; if either is null there is no price text.
     */
    fun formatPrice(amount: Int?, currency: String?): String? =
        if (amount != null && currency != null) context.getCurrencyString(amount, currency) else null

    /** Seconds as e.g. "04:05" or "1:04:05". */
    fun formatElapsedTime(seconds: Int?): String? = seconds?.let { DateUtils.formatElapsedTime(it.toLong()) }

    /**
     * The minutes are put into the duration string resource; for example 25 fills its placeholder
     * with 25.
     */
    fun formatDuration(minutes: Int?): String? = minutes?.let { context.getString(R.string.haf_xbook_duration_minutes, it) }
}

/**
 * Adds nothing to BookingContext.
 */
class TaxiContext(context: Application) : BookingContext(context)

class TierDetailsHelper(context: Application) : BookingContext(context)

class EmobilBookingContext(val application: Application) : BookingContext(application)
