/*
 * Mutable property reference to the Boolean _showConst on a ShowConstOwner, read and written
 * through casts.
 */
package app.core

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ShowConstProperty(owner: Any?) : MutablePropertyReference0Impl(owner, ShowConstOwner::class.java, "_showConst", "get_showConst()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as ShowConstOwner)._showConst
    }

    /**
     * A value that is not a Boolean makes the cast throw, and so does a receiver that is not a
     * ShowConstOwner.
     */
    override fun set(value: Any?) {
        (this.receiver as ShowConstOwner)._showConst = value as Boolean
    }
}
