/*
 * Describes a connection request whose start is held as the location of RequestParams.
 */
package de.talnolor.data.request.connection

import app.core.LocationInput
import app.core.RequestParams
import de.talnolor.data.Location

/** A connection request from [start] (the request's location) to [target], optionally over [via]. */
class TalnolorConnectionRequestParams(
    start: Location?,
    override var target: Location?,
    override var via: Location? = null
) : RequestParams(start), LocationInput {

    /**
     * start reads and writes location, so the two always name the same value.
     */
    override var start: Location?
        get() = location
        set(value) {
            location = value
        }
}
