/*
 * Kotlin shorthands for finding a required child view, toggling visibility and showing a toast.
 */
package de.talnolor.utils

import android.content.Context
import android.view.View
import android.widget.Toast

/** The view with [id] below this one; throws IllegalArgumentException when there is none. */
fun <T : View> View.hafRequireViewById(id: Int): T =
    requireNotNull(findViewById(id)) { "no view with id ${resources.getResourceName(id)}" }

/** Shows the view, or removes it from the layout: [ViewUtils.setVisible]. */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/** Shows [text] briefly; does nothing without a context. */
fun Context?.showToast(text: CharSequence) {
    // A null receiver shows nothing and does not throw.
    this?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
}
