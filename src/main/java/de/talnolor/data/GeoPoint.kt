package de.talnolor.data

/** A point on the map, latitude first, in the integer units of Location's y and x. */
class GeoPoint(val latitude: Int, val longitude: Int)
