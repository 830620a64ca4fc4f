package de.talnolor.data

/** A list of journey properties of type T. */
interface JourneyPropertyList<T>
