/*
 * Debug switch entry, passing 3 to DebugOption.Item, that wraps its change callback in
 * SwitchChangeHandler.
 */
package app.core

import app.core.DebugOption
import app.core.SwitchChangeHandler

class PrefSwitchItem(
    val title: String,
    val getState: () -> Boolean,
    onChange: (Boolean) -> Unit
) : DebugOption.Item(3) {
    val onChange = SwitchChangeHandler(onChange)
}
