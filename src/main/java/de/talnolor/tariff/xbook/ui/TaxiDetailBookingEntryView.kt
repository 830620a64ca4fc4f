package de.talnolor.tariff.xbook.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import de.talnolor.common.R
import haf.CustomerUidViewFactory
import haf.PriceInfo

class TaxiDetailBookingEntryView(context: Context, attrs: AttributeSet?) : BookingEntryView(context, attrs, 0) {

    /**
     * Created on first access through the factory with this view, so it does not depend on the
     * superclass's init order.
     */
    private val customerUidView: TextView? by lazy(CustomerUidViewFactory(this))

    fun setCustomerUid(customerUid: String?) {
        customerUidView?.text = customerUid.orEmpty()
    }

    /**
     * Calls the superclass implementation directly, bypassing the no-op override below.
     */
    fun setStartTime(startTime: String?) = super.updateDateTime(startTime)

    /**
     * The order setter calls updateDateTime, so the order's dateTime never replaces the start time
     * set through setStartTime.
     */
    override fun updateDateTime(time: String?) {
        // Overridden to prevent the super class from updating start time.
    }

    /** Format price info to displayable string. */
    override fun formatPrice(priceInfo: PriceInfo?): String {
        val price = super.formatPrice(priceInfo)
        // When the price is blank, an empty string is returned instead of the formatted price.
        return if (!price.isBlank()) {
            resources.getString(R.string.haf_xbook_booking_price_format, price)
        } else ""
    }

    /**
     * Runs during BookingEntryView's init, before this class's own properties exist.
     */
    override fun inflateView(): View = LayoutInflater.from(context).inflate(
        de.talnolor.android.R.layout.haf_view_taxi_detail_booking_entry, this, true
    )
}
