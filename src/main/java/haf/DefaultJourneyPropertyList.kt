/*
 * Implements JourneyPropertyList with a plain mutable list that callers fill directly.
 */
package haf

import de.talnolor.data.JourneyPropertyList

class DefaultJourneyPropertyList<T> : JourneyPropertyList<T> {
    val items: MutableList<DefaultJourneyProperty<T>> = ArrayList()
}
