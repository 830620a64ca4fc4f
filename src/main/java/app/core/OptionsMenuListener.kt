/*
 * On each emission, passes the screen's current options menu item to its activity's
 * onOptionsItemSelected.
 */
package app.core

import androidx.lifecycle.Observer
import de.talnolor.map.screen.MapScreen

class OptionsMenuListener(
	@JvmField val screen: MapScreen,
) : Observer<Unit> {
	override fun onChanged(value: Unit) {
		screen.requireActivity().onOptionsItemSelected(screen.optionsMenuItem.value)
	}
}
