/*
 * Feeds the dial's fixed ring of slots. setCandidates swaps in the new list, rebinds every slot
 * and tells the listener that the selection is cleared. Binding gives each slot a candidate; slots
 * past the end of the list get an empty candidate with a null location. Candidates beyond
 * maximumCount are never shown.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.data.history.SmartLocationCandidate

/**
 * The slots of the dial: [maximumCount] of them, the first ones showing the candidates, the rest
 * empty. Each slot's view carries its candidate as tag.
 */
class SelectionCircleAdapter(private val maximumCount: Int, private val context: Context?) :
    RecyclerView.Adapter<SelectionCircleAdapter.SlotHolder>() {

    interface Listener {
        fun onSelectionCleared()

        fun onCandidateSelected(candidate: SmartLocationCandidate?)
    }

    class SlotHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    var listener: Listener? = null
    private var candidates: List<SmartLocationCandidate> = emptyList()

    /** Shows [candidates]; the selection made before is gone. */
    fun setCandidates(candidates: List<SmartLocationCandidate>) {
        this.candidates = candidates
        notifyDataSetChanged()
        listener?.onSelectionCleared()
    }

    override fun getItemCount(): Int = maximumCount

    /**
     * Falls back to the parent's context when no context was given.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SlotHolder(TextView(context ?: parent.context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
    })

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        val candidate = candidates.getOrNull(position) ?: SmartLocationCandidate(null)
        holder.view.apply {
            text = candidate.location?.name
            tag = candidate
            setBackgroundResource(if (candidate.location == null) R.drawable.haf_kids_slot_empty else R.drawable.haf_kids_slot)
            // Tapping an empty slot also reports, passing the empty candidate rather than null.
            setOnClickListener { listener?.onCandidateSelected(candidate) }
        }
    }
}
