/*
 * Forwards floor selections from a FloorChooserView to the MapScreen's view model, ignoring null
 * floors.
 */
package app.core

import de.talnolor.map.screen.MapScreen
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.ViewModelUtils
import de.talnolor.maps.floorchooser.FloorChooserView

class FloorChooserCallback(val mapScreen: MapScreen) : FloorChooserView.Listener {
  override fun onFloorChanged(floor: Floor?) {
    if (floor != null) {
      val model: MapViewModel = mapScreen.mapViewModel
      ViewModelUtils.update(model.selectedFloor, floor)
    }
  }
}
