/*
 * Builds a localized tariff text, always in euros, choosing a format with free time when there is
 * any and one without it otherwise.
 */
package haf

import android.app.Application
import de.talnolor.booking.R
import de.talnolor.utils.getCurrencyString

/**
 * Formats a bike tariff: free time, then a price per running interval.
 */
class PriceFormatter(context: Application) : BookingContext(context) {
    fun formatTariff(freeTimeInSec: Int, unitPrice: Int, intervalInSec: Int): String? {
        val price = context.getCurrencyString(unitPrice, "EUR")
        return if (freeTimeInSec > 0) {
            // Minutes come from integer division: free 1800 s and interval 900 s give 30 and 15,
            // and 90 s would show as 1.
            context.getString(R.string.haf_xbook_nextbike_tariff_free, freeTimeInSec / 60, price, intervalInSec / 60)
        } else {
            context.getString(R.string.haf_xbook_nextbike_tariff, price, intervalInSec / 60)
        }
    }
}
