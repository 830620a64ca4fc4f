/*
 * Abstract request parameters, the locations a user enters, and an alias for the current-position
 * type that the validator compares against.
 */
package app.core

import de.talnolor.data.Location

/** The parameters of a request to the server; [location] is the location the request starts from. */
abstract class RequestParams(var location: Location?)

/** The locations a user enters for a request. */
interface LocationInput {
    val start: Location?
    val target: Location?
    val via: Location?
}

/** Location types as [Location.type] holds them. */
object LocationType {
    const val CURRENT_POS = Location.TYP_CURRENT_POS
}
