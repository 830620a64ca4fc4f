/*
 * Subclasses store the id and start location name and implement createCopy. When copying, they may
 * call copyPropertiesTo for the base properties.
 */
package haf

/** A push subscription. */
abstract class PushAbo {
    abstract fun getId(): String

    abstract fun setId(id: String)

    abstract fun getStartLocationName(): String?

    /** A copy of this subscription without its id. */
    abstract fun createCopy(): PushAbo

    /** Copies the properties held by this base class to [other]; it holds none. */
    protected fun copyPropertiesTo(other: PushAbo) {}
}
