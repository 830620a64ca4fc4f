/*
 * Holds a single ItemId as an immutable value.
 */
package app.core

class IdHolder(
    val id: ItemId
)
