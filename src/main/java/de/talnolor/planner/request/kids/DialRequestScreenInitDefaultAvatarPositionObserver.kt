/*
 * Detaches a layout listener from the circle when the lifecycle owner is destroyed, so the circle
 * no longer calls it afterwards.
 */
package de.talnolor.planner.request.kids

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import de.talnolor.ui.view.CircularLayout

/** Removes the listener that sets the avatar's default position from the dial when the view goes. */
class DialRequestScreenInitDefaultAvatarPositionObserver(
    private val selectionCircle: CircularLayout,
    private val layoutChangeListener: View.OnLayoutChangeListener
) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) = selectionCircle.removeOnLayoutChangeListener(layoutChangeListener)
}
