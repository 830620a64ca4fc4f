/*
 * Passes each update event, with its own text view and view, to the owner's bind; the cachedEntity
 * flag is ignored.
 */
package app.core

import android.view.View
import android.widget.TextView

class ProgressTextUpdater(
    private val owner: TextViewBinder,
    private val textView: TextView,
    private val view: View
) : UpdateListener {
    override fun onUpdate(event: UpdateEvent, cachedEntity: Boolean) {
        owner.bind(event, textView, view)
    }
}
