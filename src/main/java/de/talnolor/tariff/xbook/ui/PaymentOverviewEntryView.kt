/*
 * Shows one payment-overview row. The constructor inflates the layout and binds three text views.
 * setEntry then fills them from a PaymentOverviewEntry: the period as a date range, the payment
 * status as a localized and coloured label, and the amount with the currency of the first invoice.
 * formatDate formats both ends of the period.
 */
package de.talnolor.tariff.xbook.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.extension.DateFormatType
import de.talnolor.utils.extension.getDateString
import de.talnolor.utils.getCurrencyString
import haf.CurrentTime
import haf.DateParser
import haf.PaymentOverviewEntry

class PaymentOverviewEntryView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0) {

    private val periodView: TextView
    private val statusView: TextView
    private val amountView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.haf_view_payment_overview, this, true)

        periodView = findViewById(R.id.text_period)
        statusView = findViewById(R.id.text_payment_status)
        // This id comes from the common module's R, not from de.talnolor.android.R.
        amountView = findViewById(de.talnolor.common.R.id.text_price)
    }

    /**
     * Returns null when the string cannot be parsed, which lets callers show the raw text instead.
     */
    fun formatDate(time: String): String? =
        DateParser.parseMillis(time)?.let { CurrentTime(it.toLong()) }?.getDateString(
            context,
            DateFormatType.SHORT_NODAY,
            withNow = true
        )

    /**
     * The currency comes from the first invoice, so it is null when the invoice list is null or
     * empty.
     */
    fun setEntry(entry: PaymentOverviewEntry) {
        // Set period
        val period = entry.overview.period
        // Both ends are required, otherwise the period text is cleared. An end that fails to parse
        // is shown raw, e.g. a parseable start with an unparseable end gives "formatted - raw".
        val fromDate = period?.from
        val toDate = period?.to
        periodView.text = if (fromDate != null && toDate != null) {
            (formatDate(fromDate) ?: fromDate) + " - " + (formatDate(toDate) ?: toDate)
        } else null

        // Set status
        val statusStr = entry.overview.paymentStatus
        // The label is looked up by name, e.g. "PAYMENT_FAILED" gives
        // "haf_xbook_payment_PAYMENT_FAILED"; a null result shows an empty text.
        statusView.text = TalnolorTextUtils.getResourceStringByName(context, "haf_xbook_payment_$statusStr", null) ?: ""
        // Failed and refund-required states are red, completed is green, and any other or unknown
        // status uses the dark text colour.
        val statusColorRes = when (statusStr) {
            "REFUND_REQUIRED",
            "PAYMENT_FAILED" -> de.talnolor.R.color.haf_red
            "PAYMENT_COMPLETED" -> de.talnolor.R.color.haf_green
            else -> de.talnolor.R.color.haf_text_dark
        }
        statusView.setTextColor(context.getColor(statusColorRes))

        // Set amount
        amountView.text = context.getCurrencyString(
            entry.overview.amount.toInt(),
            entry.overview.invoiceGroup.invoices?.firstOrNull()?.currency
        )
    }
}
