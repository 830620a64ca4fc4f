/*
 * Routes two callbacks through one untyped target: errors run it as a Runnable on the map, and map
 * changes pass the map to its ResultHost listener.
 */
package app.core

import de.talnolor.googlemap.component.GoogleMapComponent

class MapCallback(
	@JvmField val target: Any?,
) : MapReadyCallback, ResultCallback {
	override fun onError(g: MapHandle?) {
		target as Runnable?
		GoogleMapComponent.runOnMap(target, g)
	}
	override fun onMapChanged(o: Any?) {
		target as ResultHost
		val map = o as Map<*, *>?
		target.listener?.onResult(map!!)
	}
}
