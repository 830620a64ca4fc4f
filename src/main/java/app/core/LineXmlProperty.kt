/*
 * A bound mutable property reference to _lineXml on a LineXmlHolder receiver. Writes accept a
 * String or null, and any other value fails the cast.
 */
package app.core

import kotlin.jvm.internal.MutablePropertyReference0Impl

class LineXmlProperty(
    receiver: Any?
) : MutablePropertyReference0Impl(
    receiver, LineXmlHolder::class.java, "_lineXml", "get_lineXml()Ljava/lang/String;", 0
) {
    override fun get(): Any? = (receiver as LineXmlHolder)._lineXml
    override fun set(value: Any?) {
        (receiver as LineXmlHolder)._lineXml = value as String?
    }
}
