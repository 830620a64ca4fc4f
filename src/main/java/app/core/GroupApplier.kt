/*
 * Applies Compose node changes to a tree whose parents must be x13 groups. Inserts happen bottom
 * up, and the group's c() is called after each insert or move.
 */
package app.core

import androidx.compose.runtime.AbstractApplier
import app.core.x13
import app.core.x6a

class GroupApplier(root: x13) : AbstractApplier<x6a>(root) {

    override fun insertTopDown(index: Int, instance: x6a) {
        // ignored, insert is done bottom up.
    }

    override fun insertBottomUp(index: Int, instance: x6a) {
        val group = asGroupNode(current)
        val children = group.c
        // Replaces an existing child or appends past the end
        if (index < children.size) {
            children[index] = instance
        } else {
            children.add(instance)
        }
        instance.d(group.g)
        group.c()
    }

    override fun remove(index: Int, count: Int) {
        asGroupNode(current).e(index, count)
    }

    /**
     * Moves keep the order of the block, and to is read against the list before removal. For
     * example, from=0, to=3, count=2 turns [A,B,C,D] into [C,A,B,D], because each item is inserted
     * at to-1.
     */
    override fun move(from: Int, to: Int, count: Int) {
        val root = asGroupNode(current)
        if (from > to) {
            val groupedChildren = root.c
            // Moving backward, the k-th moved item lands at to+k.
            repeat(count) {
                val item = groupedChildren[from]
                groupedChildren.removeAt(from)
                groupedChildren.add(to + it, item)
            }
        } else {
            val groupedChildren = root.c
            repeat(count) {
                val item = groupedChildren[from]
                groupedChildren.removeAt(from)
                groupedChildren.add(to - 1, item)
            }
        }
        root.c()
    }

    override fun onClear() {
        asGroupNode(root).e(0, asGroupNode(root).c.size)
    }

    companion object {

        /**
         * Any node that is not an x13 fails here with IllegalStateException.
         */
        @JvmStatic
        fun asGroupNode(node: x6a): x13 {
            return when (node) {
                is x13 -> node
                else -> error("Cannot only insert VNode into Group")
            }
        }
    }
}
