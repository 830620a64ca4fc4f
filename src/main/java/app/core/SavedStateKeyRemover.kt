/*
 * Callable cleanup that unregisters the saved-state provider for key, doing nothing unless
 * shouldRemove was set at construction.
 */
package app.core

import androidx.savedstate.SavedStateRegistry

class SavedStateKeyRemover(
    val shouldRemove: Boolean,
    val registry: SavedStateRegistry,
    val key: String
) : () -> Unit {
    override fun invoke() {
        if (shouldRemove) {
            registry.unregisterSavedStateProvider(key)
        }
    }
}
