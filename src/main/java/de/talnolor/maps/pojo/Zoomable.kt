/*
 * Lets map content carry optional, mutable zoom limits.
 */
package de.talnolor.maps.pojo

/** A map content shown only between these zoom levels (null: no limit). */
interface Zoomable {
    var minZoomlevel: Int?
    var maxZoomlevel: Int?
}
