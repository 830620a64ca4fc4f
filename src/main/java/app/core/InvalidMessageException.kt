/*
 * IllegalArgumentException subtype carrying a message, so IllegalArgumentException handlers also
 * catch it.
 */
package app.core

class InvalidMessageException(msg: String) : IllegalArgumentException(msg)
