/*
 * A bound mutable property reference to _bfIOSTS on a BfIostsHolder receiver. Reads return the Int
 * boxed, and writes accept any Number and store its toInt() value.
 */
package app.core

import kotlin.jvm.internal.MutablePropertyReference0Impl

class BfIostsProperty(
    receiver: Any?
) : MutablePropertyReference0Impl(
    receiver, BfIostsHolder::class.java, "_bfIOSTS", "get_bfIOSTS()I", 0
) {
    override fun get(): Any? = (receiver as BfIostsHolder)._bfIOSTS
    override fun set(value: Any?) {
        (receiver as BfIostsHolder)._bfIOSTS = (value as Number).toInt()
    }
}
