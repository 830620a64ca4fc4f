/*
 * Opens the dialer prefilled with the number through a tel: URI; ACTION_DIAL does not place the
 * call itself.
 */
package haf

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/** Dials the provider's phone number when its text is clicked. */
class ProviderPhoneClickSpan(private val bookingContext: BookingContext, private val phone: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The new-task flag lets startActivity work when the held context is not an activity.
        bookingContext.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
