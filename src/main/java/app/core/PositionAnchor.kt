/*
 * Closed set of anchor kinds: a singleton start anchor and two kinds built from a
 * PositionReference.
 */
package app.core

import app.core.PositionReference

sealed class PositionAnchor {
    object StartAnchor : PositionAnchor()
    class FixedAnchor(relativeTo: PositionReference) : PositionAnchor()
    class RelativeAnchor(val relativeTo: PositionReference) : PositionAnchor()
}
