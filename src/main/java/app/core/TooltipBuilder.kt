/*
 * Queues tooltips by key in descending priority and remembers which keys were dismissed.
 * showTooltip ignores a key that is already queued or already dismissed. dismissTooltip removes
 * the key's items, runs their onDismiss and blocks the key from then on.
 */
package app.core

import android.view.View

/**
 * The tooltips a screen has queued, by key. A key dismissed once is not queued again while the
 * builder lives.
 */
class TooltipBuilder {

    class Item(val key: String, val priority: Int, val text: CharSequence?, val menuItemId: Int, val anchor: View?, val gravity: Int, val onDismiss: Runnable?)

    val items = mutableListOf<Item>()
    private val dismissed = mutableSetOf<String>()

    fun showTooltip(key: String, priority: Int, text: CharSequence?, menuItemId: Int, anchor: View?, gravity: Int, onDismiss: Runnable?) {
        if (key !in dismissed && items.none { it.key == key }) {
            items.add(Item(key, priority, text, menuItemId, anchor, gravity, onDismiss))
            // The sort is stable, so items with equal priority keep their insertion order.
            items.sortByDescending { it.priority }
        }
    }

    fun dismissTooltip(key: String) {
        dismissed.add(key)
        // filter copies the matching items first, so removing them from items does not disturb the
        // iteration.
        items.filter { it.key == key }.forEach { items.remove(it); it.onDismiss?.run() }
    }
}
