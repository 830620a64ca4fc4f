/*
 * Holds the HCI data objects that requests and results carry: connections with their stops and
 * fares, and events. Dates and times are strings in fixed formats and coordinates are integers, so
 * callers convert them. Every field is mutable and has a default, so each class can be created
 * empty and filled field by field.
 */
package de.talnolor.hci.model

/** Coordinates in micro degrees: x is the longitude, y the latitude. */
class HCICoord(var x: Int = 0, var y: Int = 0)

/**
 * A named place; crd is null when the location has no coordinates.
 */
class HCILocation(var name: String? = null, var crd: HCICoord? = null)

/** A departure or arrival: the location and the time "HHmmss". */
class HCIStop(var loc: HCILocation? = null, var time: String? = null)

/** A connection on date "yyyyMMdd" lasting dur "HHmmss"; ctxRecon is its reconstruction key. */
class HCIConnection(
    var date: String? = null,
    var dep: HCIStop? = null,
    var arr: HCIStop? = null,
    var dur: String? = null,
    var ctxRecon: String? = null,
    var trfRes: HCITariffResult? = null
)

/** The fares of a connection. */
class HCITariffResult(var fareL: List<HCIFare> = emptyList())

/** A fare's price prc in the cents of currency cur. */
class HCIFare(var name: String? = null, var prc: Int = 0, var cur: String? = null)

/** An event at loc on date "yyyyMMdd" from time "HHmmss"; desc tells what it is. */
class HCIEvent(
    var id: String? = null,
    var name: String? = null,
    var cat: String? = null,
    var date: String? = null,
    var time: String? = null,
    var loc: HCILocation? = null,
    var desc: String? = null
)
