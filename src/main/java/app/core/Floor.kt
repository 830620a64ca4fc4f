package app.core

/** A floor of a building on the map. */
data class Floor(val level: Int, val name: String)
