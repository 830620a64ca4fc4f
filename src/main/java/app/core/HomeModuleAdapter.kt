/*
 * RecyclerView adapter over two lists, active and inactive modules, laid out as header, active
 * rows, header, inactive rows. locate() maps an adapter position to a list and index, and
 * moveModule, toggle and binding all go through it. ItemTouchHelper drives moveModule during drags
 * started from a row's handle. Toggling moves a module between the lists and rebinds everything.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R

/**
 * The editor's list: a section of active modules, then one of inactive modules, each under a
 * header. A row's button moves its module to the other section; its handle starts a drag that
 * reorders the modules within their section.
 */
class HomeModuleAdapter(
    private val context: Context,
    private val touchHelper: ItemTouchHelper,
    private val recyclerView: RecyclerView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public so the editor can read the edited order back; their sizes fix where the second header
     * sits.
     */
    val activeModules = mutableListOf<HomeModule>()
    val inactiveModules = mutableListOf<HomeModule>()

    /** Shows [modules], active or inactive by their [visibilities] (by index, visible if missing). */
    @SuppressLint("NotifyDataSetChanged")
    fun setModules(modules: List<HomeModule>, visibilities: List<HomeModule.Visibility>) {
        activeModules.clear()
        inactiveModules.clear()
        // Visibilities are matched by index; a missing or VISIBLE entry puts the module in the
        // active list.
        modules.forEachIndexed { i, module ->
            (if (visibilities.getOrNull(i) == HomeModule.Visibility.INVISIBLE) inactiveModules else activeModules).add(module)
        }
        notifyDataSetChanged()
    }

    /** Moves the module at [from] to [to]; false when they are not in the same section. */
    fun moveModule(from: Int, to: Int): Boolean {
        val source = locate(from) ?: return false
        val target = locate(to) ?: return false
        // The lists are compared by identity, so a drag can never carry a module across a header.
        if (source.first !== target.first) return false
        // Remove, then insert at the target index. With [A, B, C], moving index 0 to 2 gives [B,
        // C, A], which matches the move reported to RecyclerView.
        source.first.add(target.second, source.first.removeAt(source.second))
        notifyItemMoved(from, to)
        return true
    }

    /** The section that holds the module at [position] and its index there; null for a header. */
    private fun locate(position: Int): Pair<MutableList<HomeModule>, Int>? = when {
        // With 3 active and 2 inactive modules, positions 1 to 3 are active indices 0 to 2, the
        // header sits at 4, and positions 5 and 6 are inactive indices 0 and 1.
        position in 1..activeModules.size -> activeModules to position - 1
        position in activeModules.size + 2 until itemCount -> inactiveModules to position - activeModules.size - 2
        else -> null
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun toggle(row: View) {
        // The position is looked up from the row at click time because the listener is set once
        // per holder and holders get rebound. A holder without a position gives −1, which locate
        // rejects.
        val position = recyclerView.findContainingViewHolder(row)?.bindingAdapterPosition ?: return
        val (section, index) = locate(position) ?: return
        val module = section.removeAt(index)
        // A deactivated module goes to the top of the inactive list; an activated one goes to the
        // end of the active list.
        if (section === activeModules) inactiveModules.add(0, module) else activeModules.add(module)
        // A full refresh, because the move shifts the second header and relabels the row's button.
        notifyDataSetChanged()
    }

    /**
     * The two extra items are the headers.
     */
    override fun getItemCount() = activeModules.size + inactiveModules.size + 2

    override fun getItemViewType(position: Int) =
        if (position == 0 || position == activeModules.size + 1) TYPE_HEADER else TYPE_MODULE

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (viewType == TYPE_HEADER) {
            return object : RecyclerView.ViewHolder(inflater.inflate(R.layout.haf_view_home_module_header, parent, false)) {}
        }
        val holder = object : RecyclerView.ViewHolder(inflater.inflate(R.layout.haf_view_home_module, parent, false)) {}
        holder.itemView.findViewById<View>(R.id.home_module_toggle).setOnClickListener { toggle(it) }
        // The drag starts on the handle's touch down. Returning false leaves the event for other
        // handling.
        holder.itemView.findViewById<View>(R.id.home_module_drag_handle).setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) touchHelper.startDrag(holder)
            false
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_HEADER) {
            (holder.itemView as TextView).setText(if (position == 0) R.string.haf_home_modules_active else R.string.haf_home_modules_inactive)
            return
        }
        val (section, index) = locate(position) ?: return
        holder.itemView.findViewById<TextView>(R.id.home_module_name).text = section[index].tag
        holder.itemView.findViewById<TextView>(R.id.home_module_toggle)
            .setText(if (section === activeModules) R.string.haf_home_module_deactivate else R.string.haf_home_module_activate)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MODULE = 1
    }
}
