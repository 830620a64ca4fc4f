/*
 * Rebuilds its buttons on each setFloors call and keeps the chosen one marked. Every choice, by
 * click or by reset, goes through select, which updates the buttons' selection and tells the
 * listener.
 */
package de.talnolor.maps.floorchooser

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import app.core.Floor
import de.talnolor.android.map.R

/**
 * Lets the user choose a floor of the building shown on the map: one button a floor, the top floor
 * first. Hidden while there are no floors.
 */
class FloorChooserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onFloorChanged(floor: Floor?)
    }

    var listener: Listener? = null

    init {
        orientation = VERTICAL
        visibility = GONE
    }

    /** Shows [floors]; none is chosen then, which the listener hears as a null floor. */
    fun setFloors(floors: List<Floor>) {
        removeAllViews()
        // Sorted by level, highest first: levels 0, 2 and -1 give buttons 2, 0 and -1.
        for (floor in floors.sortedByDescending { it.level }) {
            addView(Button(context).apply {
                text = floor.name
                tag = floor
                setBackgroundResource(R.drawable.haf_bg_map_option)
                setOnClickListener { select(floor) }
            })
        }
        visibility = if (floors.isEmpty()) GONE else VISIBLE
        select(null)
    }

    private fun select(floor: Floor?) {
        // Each button carries its floor in tag, so == with the chosen floor marks exactly that
        // button; null marks none.
        for (i in 0 until childCount) getChildAt(i).isSelected = getChildAt(i).tag == floor
        // The listener hears every call, even when the floor has not changed.
        listener?.onFloorChanged(floor)
    }
}
