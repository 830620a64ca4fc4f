/*
 * A horizontal row of equal-width buttons, one per state, with at most one selected at a time.
 * addState stores the state's tags and adds its button. A click selects that button and then
 * reports the state's tags to the listener, while setSelectedState changes the selection silently.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import de.talnolor.android.map.R

/**
 * A row of buttons of which one is chosen at a time; each state carries tags that the listener
 * hears when the user chooses it.
 */
class MultiStateToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnStateChangeListener {
        fun onStateChanged(vararg tags: String?)
    }

    /**
     * A state's index here equals its button's child index, as long as no other views are added to
     * the row.
     */
    private val states = mutableListOf<Array<out String?>>()

    var onStateChangeListener: OnStateChangeListener? = null

    fun addState(label: CharSequence, vararg tags: String?) {
        // Captured before the add, so each click listener keeps its own state's position.
        val index = states.size
        states.add(tags)
        addView(Button(context).apply {
            text = label
            setBackgroundResource(R.drawable.haf_bg_map_option)
            setOnClickListener {
                setSelectedState(index)
                // The selection is updated first, so a listener that reads the buttons sees the
                // new choice.
                onStateChangeListener?.onStateChanged(*states[index])
            }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Marks the state at [index] as chosen without telling the listener. */
    fun setSelectedState(index: Int) {
        // An index outside 0 until childCount deselects every button.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }
}
