/*
 * Wires the dial screen's views to RequestViewModel and the dial adapter. New candidates go to the
 * adapter, a started request shows the waiting overlay, and a failed search shows a toast. After
 * every layout the avatar is centred over the selection circle. A drop of the avatar on a slot
 * launches a connection search from the current position in the view model's scope.
 */
package app.core

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.hci.model.HCIConnection
import de.talnolor.ui.draganddrop.DragAndDropLayout
import de.talnolor.ui.view.CircularLayout
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.setVisible
import de.talnolor.utils.showToast
import kotlinx.coroutines.launch

/** Hands new candidates to the dial's adapter. */
class AdapterUpdater(private val adapter: SelectionCircleAdapter) : Observer<List<SmartLocationCandidate>> {
    override fun onChanged(value: List<SmartLocationCandidate>) = adapter.setCandidates(value)
}

/** Shows the screen's waiting overlay when a request starts; the screen hides it when it is handled. */
class OverlayUpdater(private val fragment: Fragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        // A false value does nothing here, so the overlay stays until the screen hides it.
        if (value) fragment.view?.findViewById<View>(R.id.kids_overlay_waiting)?.setVisible(true)
    }
}

/** Tells the user of a search that failed while the screen shows. */
class ResultUpdater(private val fragment: Fragment) : Observer<Result<List<HCIConnection>>?> {
    override fun onChanged(value: Result<List<HCIConnection>>?) {
        // A null value or a success is ignored; only a failure raises the toast.
        value?.exceptionOrNull()?.let { fragment.activity.showToast(fragment.getString(R.string.haf_dial_search_failed)) }
    }
}

/** Keeps the avatar's default position in the middle of the dial. */
class LayoutChangeListener(
    private val dragAndDropLayout: DragAndDropLayout,
    private val selectionCircle: CircularLayout
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
        dragAndDropLayout.apply {
            // The avatar is centred over the circle. A circle at x 100 with width 300 and an
            // avatar 60 wide gives 100 + (300 − 60) / 2 = 220.
            defaultAvatarX = selectionCircle.x + (selectionCircle.width - avatarView.measuredWidth) / 2f
            defaultAvatarY = selectionCircle.y + (selectionCircle.height - avatarView.measuredHeight) / 2f
            avatarView.x = defaultAvatarX
            avatarView.y = defaultAvatarY
        }
    }
}

/** A drop of the avatar on a slot of the dial searches from the current position to the slot's location. */
class DragEventListener(private val fragment: Fragment) : DragAndDropLayout.DragAndDropEventListener {
    override fun onDrop(layout: DragAndDropLayout, x: Float, y: Float): Boolean {
        val circle = layout.findViewById<CircularLayout>(R.id.kidsapp_selection_circle)
        // The drop point is in the layout's coordinates, so each child's bounds are shifted by the
        // circle's position. The first child that contains the point wins, and a drop outside
        // every child returns false.
        val slot = (0 until circle.childCount).map { circle.getChildAt(it) }.firstOrNull {
            x >= circle.x + it.left && x < circle.x + it.right && y >= circle.y + it.top && y < circle.y + it.bottom
        } ?: return false
        // Each slot's tag must hold its SmartLocationCandidate; any other tag makes this cast
        // throw.
        val target = (slot.tag as SmartLocationCandidate).location
        // The provider is keyed to the fragment, so this is the same RequestViewModel instance
        // that the fragment's own observers watch.
        val viewModel = ViewModelProvider(fragment)[RequestViewModel::class.java]
        viewModel.viewModelScope.launch {
            viewModel.runConnectionSearch(LocationUtils.createCurrentPosition(fragment.requireContext()), target)
        }
        return true
    }
}
