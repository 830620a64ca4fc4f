/*
 * Null-tolerant helpers that set a view's visibility or click listener.
 */
package de.talnolor.utils

import android.view.View

object ViewUtils {

    /** Shows or hides (GONE) the view; a null view is skipped. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        // Hiding uses GONE, so the view also gives up its space in the layout.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** A null view is skipped. */
    @JvmStatic
    fun setOnClickListener(view: View?, listener: View.OnClickListener?) {
        // Passing a null listener clears the view's listener.
        view?.setOnClickListener(listener)
    }
}
