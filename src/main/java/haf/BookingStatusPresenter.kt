/*
 * Turns a BookingStatus into the text and colour of a BookingStatusView, plus an error hint below
 * it. render builds the text's resource name from a prefix and the lowercased status name.
 * Subclasses change only that prefix, and the default prefix is used when a subclass's text is
 * missing.
 */
package haf

import de.talnolor.R
import de.talnolor.booking.ui.BookingStatusView
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.setTextAndVisibility

/**
 * Shows a booking status in a [BookingStatusView]: its text (haf_xbook_status_<status>), coloured
 * green while in use and red when canceled or failed, and a hint below an error.
 */
open class DefaultBookingStatusPresenter(private val view: BookingStatusView) {
    /** The prefix of the status texts' names. */
    protected open val textPrefix = "haf_xbook_status_"

    fun render(status: BookingStatus) {
        val context = view.context
        val name = status.name.lowercase()
        view.stateText.text = TalnolorTextUtils.getResourceStringByName(context, textPrefix + name, null)
            ?: TalnolorTextUtils.getResourceStringByName(context, "haf_xbook_status_$name", null)
        view.stateText.setTextColor(context.getColor(when (status) {
            BookingStatus.ACTIVE -> R.color.haf_green
            BookingStatus.CANCELED, BookingStatus.ERROR -> R.color.haf_red
            else -> R.color.haf_text_dark
        }))
        // The hint string is passed only for ERROR and null for every other status, so the hint's
        // text and visibility follow the status.
        view.additionalText.setTextAndVisibility(if (status == BookingStatus.ERROR) context.getString(R.string.haf_xbook_status_error_hint) else null)
    }
}

/** Taxi bookings name their states as a ride: ordered, in progress, completed. */
class TaxiBookingStatusPresenter(view: BookingStatusView) : DefaultBookingStatusPresenter(view) {
    override val textPrefix = "haf_xbook_status_taxi_"
}
