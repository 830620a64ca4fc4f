/*
 * A function object that looks up the customer uid text view on each call; it returns null when
 * the view has no such id.
 */
package haf

import android.view.View
import android.widget.TextView
import de.talnolor.android.R

/** Finds the customer id's text in a taxi detail entry. */
class CustomerUidViewFactory(private val view: View) : () -> TextView? {
    override fun invoke(): TextView? = view.findViewById(R.id.text_customer_uid)
}
