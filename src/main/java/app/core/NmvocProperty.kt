/*
 * Mutable property reference to EmissionValues._nmvoc. Setting converts any Number to Double, and
 * a wrong receiver or value type throws ClassCastException.
 */
package app.core

import app.core.EmissionValues
import kotlin.jvm.internal.MutablePropertyReference0Impl

class NmvocProperty(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    EmissionValues::class.java,
    "_nmvoc",
    "get_nmvoc()D",
    0
) {
    override fun get(): Any = (receiver as EmissionValues)._nmvoc

    override fun set(value: Any?) {
        (receiver as EmissionValues)._nmvoc = (value as Number).toDouble()
    }
}
