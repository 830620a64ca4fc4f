package de.talnolor.data

/** A vehicle's journey on a line, as the map shows it. */
data class Journey(val name: String, val direction: String?)
