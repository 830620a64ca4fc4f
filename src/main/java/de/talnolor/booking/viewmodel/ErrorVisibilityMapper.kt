/*
 * Shows the error view only when loading is false and an error event with a non-null value exists.
 */
package de.talnolor.booking.viewmodel

import de.talnolor.utils.livedata.Event

internal object ErrorVisibilityMapper : (Boolean?, Event<String>?) -> Boolean {
    override fun invoke(loading: Boolean?, error: Event<String>?): Boolean = if (loading == false && error?.peek() != null) {
        true
    } else {
        false
    }
}
