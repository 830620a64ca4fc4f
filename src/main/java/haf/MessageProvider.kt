/*
 * Offers a count plus indexed access, and a slot may hold no message, since getMessage is
 * nullable.
 */
package haf

/** Something that holds messages, read by index. */
interface MessageProvider {
    fun getMessageCount(): Int

    fun getMessage(index: Int): Message?
}
