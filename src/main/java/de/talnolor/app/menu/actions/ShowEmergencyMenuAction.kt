/*
 * Describes the emergency menu item: its id, its placement when there is room, and its tooltip
 * key.
 */
package de.talnolor.app.menu.actions

import app.core.MenuActionHandler
import de.talnolor.android.R

/** The menu action that shows the emergency help, shown in the action bar where there is room. */
class ShowEmergencyMenuAction(val handler: MenuActionHandler) {
    val itemId = R.id.haf_action_emergency
    val showAsActionIfRoom = true

    /**
     * Returns the same constant key on every call.
     */
    fun getTooltipKey(): String? = "emergency"
}
