/*
 * ItemTouchHelper callback for the home module editor. Only module rows may be dragged, vertically
 * and only from their handle, and each move is passed to HomeModuleAdapter.moveModule. A row is
 * highlighted while dragged and its background is cleared afterwards.
 */
package app.core

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R

/** Drags module rows (started from their handle) to reorder them; the dragged row is highlighted. */
class HomeModuleTouchCallback(private val context: Context) : ItemTouchHelper.Callback() {

    /**
     * Must be set before the first drag, or onMove throws.
     */
    lateinit var adapter: HomeModuleAdapter

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(
            if (viewHolder.itemViewType == HomeModuleAdapter.TYPE_MODULE) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0, 0
        )

    /**
     * Long press is off because drags start from the handle's touch listener.
     */
    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        adapter.moveModule(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder?.itemView?.setBackgroundColor(ContextCompat.getColor(context, R.color.haf_home_module_dragging))
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Drops the highlight set when the drag began.
        viewHolder.itemView.background = null
    }
}
