/*
 * Lets the user drag the avatar view with a finger and lets a listener decide where it lands. A
 * down inside the avatar's bounds is intercepted from the other children. onTouchEvent then stores
 * where the avatar was grabbed and moves it on each move. On up it asks the listener about the
 * drop and puts the avatar back at defaultAvatarX/Y when the drop is refused.
 */
package de.talnolor.ui.draganddrop

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Lets the user drag its last child, the avatar, and tells the listener where it was dropped. A drop
 * the listener does not take moves the avatar back to its default position.
 */
class DragAndDropLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Gets a drop at ([x], [y]) in the layout's coordinates; returns whether it took the drop. */
    fun interface DragAndDropEventListener {
        fun onDrop(layout: DragAndDropLayout, x: Float, y: Float): Boolean
    }

    /**
     * Set once the layout is inflated; reading it before onFinishInflate throws, because the
     * lateinit property is still unset.
     */
    lateinit var avatarView: View
        private set
    var defaultAvatarX = 0f
    var defaultAvatarY = 0f
    private var listener: DragAndDropEventListener? = null
    /**
     * Offset of the touch point inside the avatar at ACTION_DOWN, so that moves keep that same
     * point under the finger instead of jumping the avatar's corner to it.
     */
    private var grabX = 0f
    private var grabY = 0f

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs after the XML children are added, so the avatar has to be the last
        // child declared in the layout.
        avatarView = getChildAt(childCount - 1)
    }

    fun setDragAndDropEventListener(listener: DragAndDropEventListener) {
        this.listener = listener
    }

    /**
     * Bounds are half-open: an avatar at x 100 with width 50 takes downs from 100 up to but not
     * including 150.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = event.actionMasked == MotionEvent.ACTION_DOWN &&
        event.x >= avatarView.x && event.x < avatarView.x + avatarView.width &&
        event.y >= avatarView.y && event.y < avatarView.y + avatarView.height

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Returning false for a down outside the avatar means this layout gets no further
            // events of that gesture.
            MotionEvent.ACTION_DOWN -> if (onInterceptTouchEvent(event)) {
                grabX = event.x - avatarView.x
                grabY = event.y - avatarView.y
            } else return false
            MotionEvent.ACTION_MOVE -> {
                avatarView.x = event.x - grabX
                avatarView.y = event.y - grabY
            }
            // A missing listener counts as a refused drop, because null != true.
            MotionEvent.ACTION_UP -> if (listener?.onDrop(this, event.x, event.y) != true) {
                avatarView.x = defaultAvatarX
                avatarView.y = defaultAvatarY
            }
        }
        return true
    }
}
