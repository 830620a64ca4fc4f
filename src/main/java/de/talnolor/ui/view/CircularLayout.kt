/*
 * Arranges adapter-made children evenly around a circle inside the view's bounds. setAdapter
 * builds the children from the adapter and rebuilds them when the adapter reports a change.
 * onMeasure gives each child a square a quarter of the smaller side. onLayout puts each child's
 * centre on the circle, one step of 360 / childCount degrees apart.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Places a fixed number of children, made by an adapter, evenly on a circle, the first at the
 * start angle (degrees, clockwise from 3 o'clock).
 */
class CircularLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /**
     * Read every time populate runs, so it has to be set before setAdapter; changing it later has
     * no effect until the adapter reports a change.
     */
    private var fixedChildCount = 0
    private var startAngle = 0f
    /**
     * The rebuild step for the current adapter; it does nothing until setAdapter replaces it.
     */
    private var populate: () -> Unit = {}

    fun setFixedChildCount(count: Int) {
        fixedChildCount = count
    }

    fun setStartAngle(angle: Float) {
        startAngle = angle
        requestLayout()
    }

    /**
     * Each call registers a further observer on the given adapter; an earlier adapter's observer
     * stays registered.
     */
    fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
        populate = {
            removeAllViews()
            for (position in 0 until min(fixedChildCount, adapter.itemCount)) {
                // The holder's view takes this layout as its parent, but the adapter's view type
                // is the only thing passed in, so view types work as they do in a RecyclerView.
                val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
                adapter.bindViewHolder(holder, position)
                addView(holder.itemView)
            }
        }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only a full data change rebuilds the children; finer notifications such as item
            // inserts use the observer's default methods.
            override fun onChanged() = populate()
        })
        populate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Each child gets a quarter of the circle's diameter.
        val childSpec = MeasureSpec.makeMeasureSpec(min(width, height) / 4, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(childSpec, childSpec)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val centerX = (r - l) / 2
        val centerY = (b - t) / 2
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            // Keeps the child inside the bounds. For example, a 400 x 600 layout with 100 px
            // children gets radius (400 - 100) / 2 = 150 around the centre (200, 300).
            val radius = (min(r - l, b - t) - child.measuredWidth) / 2
            // With four children and start angle 0 the angles are 0, 90, 180 and 270. Screen y
            // grows downwards, so 90 lands at 6 o'clock and the order is clockwise.
            val angle = Math.toRadians((startAngle + i * 360f / childCount).toDouble())
            // Subtracting half the size centres the child on the circle point. The first child of
            // the example above sits at x = 200 + 150 - 50 = 300.
            val x = centerX + (radius * cos(angle)).toInt() - child.measuredWidth / 2
            val y = centerY + (radius * sin(angle)).toInt() - child.measuredHeight / 2
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
