/*
 * A vertical LinearLayout that inflates its booking-state layout into itself and exposes both text
 * views for callers to fill.
 */
package de.talnolor.booking.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.booking.R

class BookingStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs, 0) {
    val stateText: TextView
    val additionalText: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.haf_view_booking_state, this)
        // Lookups must follow inflate, because the views exist only once the layout is attached.
        stateText = findViewById(R.id.booking_state_text)
        additionalText = findViewById(R.id.booking_state_additional)
    }
}
