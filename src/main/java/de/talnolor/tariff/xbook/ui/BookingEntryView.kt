/*
 * Renders one booking as a FrameLayout row. The constructor inflates the layout through the
 * overridable inflateView and looks up nullable price, date, provider, icon and status views.
 * Assigning order fills in the date, the provider name and the icon from the order's type. Price
 * and status are set separately through setPrice and setStatus. Subclasses adjust layout, price
 * text and date handling by overriding inflateView, formatPrice and updateDateTime.
 */
package de.talnolor.tariff.xbook.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.booking.service.CasixOfferProperties
import de.talnolor.booking.service.EmobilOrderItemResponseDto
import de.talnolor.booking.ui.BookingStatusView
import de.talnolor.utils.ProductResourceProvider
import de.talnolor.utils.extension.getDateString
import de.talnolor.utils.extension.getTimeString
import de.talnolor.utils.getCurrencyString
import de.talnolor.utils.setTextAndVisibility
import haf.BookingStatus
import haf.CurrentTime
import haf.DateParser
import haf.DefaultBookingStatusPresenter
import haf.OrderWrapper
import haf.PriceInfo
import haf.TaxiBookingStatusPresenter

open class BookingEntryView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    val priceView: TextView?
    val dateView: TextView?
    val providerView: TextView?
    val iconView: ImageView?
    val statusView: BookingStatusView?

    var order: OrderWrapper? = null
        set(order) {
            // Stored before the views are updated, so any later setStatus call sees this order's
            // type; a null order leaves the current view contents as they are.
            field = order
            order?.apply {
                // Goes through the open updateDateTime, so a subclass that overrides it with a
                // no-op gets no date from here.
                updateDateTime(orderResponse.dateTime)

                // translated provider names use different strings based on the booking-type and its properties
                val nameResId = resources.getIdentifier(
                    StringBuilder("haf_xbook_bookee_type_")
                        .append(type)
                        .append('_')
                        .append(if (type == "stadtmobil_emobil") (orderResponse.items?.firstOrNull()
                        .let { it as? EmobilOrderItemResponseDto }?.offer?.offerProperties as CasixOfferProperties?)?.bookeeType else null
                    ).toString(), "string", context.packageName
                )

                // getIdentifier returns 0 when no resource matches. For any type other than
                // "stadtmobil_emobil" the appended suffix is the text "null", e.g.
                // "haf_xbook_bookee_type_taxi_null", so the lookup normally falls back to
                // "haf_xbook_provider_" + type.
                val providerNameResId = if (nameResId > 0) nameResId else resources.getIdentifier(
                    "haf_xbook_provider_$type", "string", context.packageName
                )

                // If neither name resolves, the provider view keeps whatever text it showed
                // before.
                if (providerNameResId > 0) {
                    providerView?.setText(providerNameResId)
                }

                iconView?.setImageResource(
                    ProductResourceProvider(context, "prod_${type}").drawableResourceId
                )
            }
        }

    /**
     * Called from the constructor, so an override must not rely on properties of its own subclass,
     * which are not yet initialized.
     */
    open fun inflateView(): View = LayoutInflater.from(context).inflate(
        R.layout.haf_view_booking_entry, this, true
    )

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Attaches to this view, so the findViewById calls below search the inflated children.
        inflateView()

        // Each lookup is null if the layout lacks that id, which is why every later access uses
        // safe calls.
        priceView = findViewById(R.id.text_booking_price)
        dateView = findViewById(R.id.text_booking_date)
        providerView = findViewById(R.id.text_booking_provider)
        iconView = findViewById(R.id.icon_booking_provider)
        statusView = findViewById(R.id.view_booking_status)
    }

    /** Shows the given error message and the error status */
    fun setError(resourceId: Int) {
        // On error the provider view is reused to show the error text.
        priceView?.setText("")
        dateView?.setText("")
        providerView?.setText(resourceId)
        setStatus(BookingStatus.ERROR)
    }

    /** Format price info to displayable string. */
    open fun formatPrice(priceInfo: PriceInfo?): String = priceInfo?.let {
        // Yields "" when priceInfo, its amount or its currency is null; the inner return exits
        // formatPrice directly.
        context.getCurrencyString(
            it.amount?.toInt() ?: return "", it.currency ?: return ""
        )
    } ?: ""

    /** Update the UI and show the given price */
    fun setPrice(price: PriceInfo?) {
        priceView?.setTextAndVisibility(formatPrice(price))
    }

    /** Sets the passed [bookingStatus] in the [statusView] using the appropriate presenter. */
    fun setStatus(bookingStatus: BookingStatus) {
        // The presenter is picked on each call: "taxi_deutschland" uses the taxi presenter, and
        // any other type, or no order, uses the default one.
        statusView?.let { view ->
            (if (order?.type == "taxi_deutschland") TaxiBookingStatusPresenter(view) else DefaultBookingStatusPresenter(view))
                .render(bookingStatus)
        }
    }

    open fun updateDateTime(time: String?) {
        dateView?.let { view ->
            view.text = time?.let {
                // Null or unparseable input leaves the date view empty; otherwise the parsed
                // millis are formatted as date and time into haf_xbook_booking_datetime.
                DateParser.parseMillis(it)?.toLong()?.let(::CurrentTime)?.let { time ->
                    context.getString(de.talnolor.common.R.string.haf_xbook_booking_datetime,
                        time.getDateString(context, withNow = true),
                        time.getTimeString(context))
                }
            } ?: ""
        }
    }
}
