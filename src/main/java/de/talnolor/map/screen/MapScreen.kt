/*
 * Shows the map screen. onCreate reads the place argument and wires the options menu action and
 * the journey and options-button observers. onCreateView builds the map area with the renderer,
 * floor chooser and options button, and redraws the renderer whenever the map mode, layers or walk
 * circles change. The options action adds a bottom sheet over the root view, at most one at a
 * time; closing it removes the sheet and clears bottomSheet, so it can open again. mapViewModel
 * must be set in onCreate before the view is built.
 */
package de.talnolor.map.screen

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.core.AccessibilityContentDelegate
import app.core.BaseScreenFragment
import app.core.FloorChooserCallback
import app.core.MapJourneyObserver
import app.core.OptionsMenuListener
import de.talnolor.android.map.R
import de.talnolor.data.Location
import de.talnolor.map.MapRendererStandIn
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.maps.view.MapMaterialBottomSheet
import de.talnolor.utils.getLocation

/**
 * The map screen: the map, its floor chooser and its options bottom sheet, opened through the
 * "map options" menu item, which the options button on the map hands to the activity.
 * Opened with a place in its arguments ([ARG_PLACE]), it shows that place and is a sub screen.
 */
class MapScreen : BaseScreenFragment() {

    /**
     * Set in onCreate. ViewModelProvider scoped to this fragment returns the same instance across
     * configuration changes.
     */
    lateinit var mapViewModel: MapViewModel

    /** The "map options" item, once the activity's menu holds it. */
    val optionsMenuItem = MutableLiveData<MenuItem>()

    /** Fires when the options button on the map is pressed. */
    val optionsButtonPressed = MutableLiveData<Unit>()

    /**
     * The open options sheet, or null; while it is set, a second sheet is not opened.
     */
    private var bottomSheet: MapMaterialBottomSheet? = null

    /**
     * The place from the arguments; when it is set, the screen is a sub screen and the renderer is
     * given the place's name.
     */
    private var place: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapViewModel = ViewModelProvider(this)[MapViewModel::class.java]
        place = arguments?.getLocation(ARG_PLACE)
        isSubScreen = place != null
        addSimpleMenuAction(R.string.haf_map_options, MenuItem.SHOW_AS_ACTION_IF_ROOM) { showBottomSheet() }
        // Observed by the fragment, not its view: a journey is opened once, not again on return.
        mapViewModel.selectedJourney.observe(this, MapJourneyObserver(this))
        // Button presses reach OptionsMenuListener through optionsButtonPressed, observed for the
        // fragment's whole life.
        optionsButtonPressed.observe(this, OptionsMenuListener(this))
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateMenu(menu, menuInflater)
        // Looks the item up by the same string resource used for the menu action; findItem gives
        // null when no item has that id.
        optionsMenuItem.value = menu.findItem(R.string.haf_map_options)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val renderer = MapRendererStandIn(context)
        val mapArea = FrameLayout(context).apply { id = R.id.map_area }
        mapArea.addView(renderer)
        mapArea.addView(FloorChooserView(context).apply {
            id = R.id.map_floor_chooser
            listener = FloorChooserCallback(this@MapScreen)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
        mapArea.addView(Button(context).apply {
            id = R.id.map_options_button
            setText(R.string.haf_map_options)
            // Setting Unit notifies observers on every press, because LiveData dispatches each
            // setValue even when the value is unchanged.
            setOnClickListener { optionsButtonPressed.value = Unit }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        mapArea.accessibilityDelegate = AccessibilityContentDelegate(mapArea)

        // Redraws from the current values of all three sources. E.g. live map on, network off and
        // walk circles enabled give the live map and walk circle labels, in that order. A null
        // mode passes an empty name.
        val showMap = {
            val layers = mapViewModel.mapLayerState.value
            renderer.show(mapViewModel.selectedMapMode.value?.name.orEmpty(), listOfNotNull(
                getString(R.string.haf_map_live_map).takeIf { layers?.liveMap == true },
                getString(R.string.haf_map_network).takeIf { layers?.networkLayer == true },
                getString(R.string.haf_map_walk_circles).takeIf { mapViewModel.walkCircleState.value?.enabled == true },
            ), place?.name)
        }
        // Each observer redraws in full. Bound to the view's lifecycle, they stop when the view is
        // destroyed, and each fires once on registration if its data has a value.
        mapViewModel.selectedMapMode.observe(viewLifecycleOwner) { showMap() }
        mapViewModel.mapLayerState.observe(viewLifecycleOwner) { showMap() }
        mapViewModel.walkCircleState.observe(viewLifecycleOwner) { showMap() }
        // A new view starts without a sheet, since any old sheet lived in the destroyed view.
        bottomSheet = null
        return FrameLayout(context).apply { addView(mapArea) }
    }

    private fun showBottomSheet() {
        // Returns early when there is no view or a sheet is already open.
        val root = view as? ViewGroup ?: return
        if (bottomSheet != null) return
        val sheet = MapMaterialBottomSheet(requireContext())
        sheet.viewModel = mapViewModel
        // Each toggle state is labelled with the mode's name, or with its id when the name is
        // null.
        mapViewModel.mapModes.forEach { sheet.materialToggle?.addState(it.name ?: it.id, it.id) }
        // indexOf gives -1 when no mode is selected or the selected mode is not in the list.
        sheet.materialToggle?.setSelectedState(mapViewModel.mapModes.indexOf(mapViewModel.selectedMapMode.value))
        // Closing removes the sheet and clears the field, so the menu action can open a new one.
        sheet.setOnCloseClickListener {
            root.removeView(sheet)
            bottomSheet = null
        }
        root.addView(sheet, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        bottomSheet = sheet
    }

    companion object {
        /** The place to show, as [Location.getLocationAsString]. */
        const val ARG_PLACE = "MapScreen.place"
    }
}
