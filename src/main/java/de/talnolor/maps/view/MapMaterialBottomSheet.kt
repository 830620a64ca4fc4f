/*
 * Inflates the map options sheet, keeps references to its layer toggles and connects each one to
 * the view model. Toggle changes flow into the view model through the inner listeners, and the
 * live map and network toggles also send a tracking event on each click. When the sheet is
 * attached, onAttachedToWindow reads the view model's configuration and state to decide which
 * option groups are visible and how they are checked. The viewModel must therefore be assigned
 * before the view is attached.
 */
package de.talnolor.maps.view

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView

import de.talnolor.android.map.R
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.map.viewmodel.ViewModelUtils
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.MultiStateToggleButton
import de.talnolor.utils.GraphicUtils
import de.talnolor.utils.ViewUtils

/**
 * Bottom sheet containing map options and layer settings.
 */
class MapMaterialBottomSheet : FrameLayout {

    /**
     * Both onAttachedToWindow and every listener read this, so it must be set before attachment or
     * the first toggle event.
     */
    lateinit var viewModel: MapViewModel

    var materialToggle: MultiStateToggleButton? = null

    var liveMapButton: CompoundButton? = null
    var networkButton: CompoundButton? = null
    var walkCirclesButton: CompoundButton? = null

    var closeClickListener: View.OnClickListener? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.haf_view_map_bottom_sheet, this)

        materialToggle = findViewById(R.id.button_map_material)
        // A state change selects a map mode through ToggleTagListener.
        materialToggle?.onStateChangeListener = ToggleTagListener()

        liveMapButton = findViewById(R.id.button_map_live_map)
        liveMapButton?.run {
            setOnCheckedChangeListener(LiveMapCheckListener())
            // The checked listener updates the model while the click listener only tracks; a
            // CompoundButton toggles before calling onClick, so the tracking sees the new checked
            // state.
            setOnClickListener(TrackingClickListener(this, "livemap"))
        }

        networkButton = findViewById(R.id.button_map_network)
        networkButton?.run {
            setOnCheckedChangeListener(NetworkCheckListener())
            setOnClickListener(TrackingClickListener(this, "routemap"))
        }

        walkCirclesButton = findViewById(R.id.button_map_walk_circles)
        walkCirclesButton?.setOnCheckedChangeListener(WalkCirclesCheckListener())


        // The close listener is looked up at click time, so it can be assigned or replaced after
        // construction.
        ViewUtils.setOnClickListener(findViewById<View>(R.id.image_map_flyout_close)) { v: View? ->
            closeClickListener?.onClick(v)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Either value may be null: a null configuration hides the network and walk-circle groups,
        // and a null layer state leaves the checked states as they are.
        val configuration = viewModel.mapConfiguration.value
        val layerState = viewModel.mapLayerState.value

        liveMapButton?.let { button ->
            val hasLiveMapTiles = viewModel.liveMapAvailable.value == true

            ViewUtils.setVisible(findViewById<View>(R.id.group_map_live_map), hasLiveMapTiles)
            // Setting isChecked fires LiveMapCheckListener when the value changes, so syncing the
            // view also writes the value back to the view model.
            if (hasLiveMapTiles && layerState != null) {
                button.isChecked = layerState.liveMap
            }

        }

        networkButton?.let { button ->
            val hasNetworkTiles = configuration?.networkLayer != null
            ViewUtils.setVisible(findViewById<View>(R.id.group_map_network), hasNetworkTiles)
            if (hasNetworkTiles && layerState != null) {
                button.isChecked = layerState.networkLayer
            }
        }

        walkCirclesButton?.let { walkCircles ->
            val walkCirclesProps = configuration?.walkCircles

            findViewById<ImageView>(R.id.group_map_walk_circles_image)?.let { imageView ->
                walkCirclesProps?.let { props ->
                    imageView.setImageResource(GraphicUtils.getIconResIdByName(context, props.iconResName, 0))
                }
            }

            // The group shows only when the configuration enables the toggle button; a missing
            // walk-circle configuration hides it.
            val showWalkCirclesToggleButton = walkCirclesProps?.showToggleButton == true
            ViewUtils.setVisible(findViewById<View>(R.id.group_map_walk_circles), showWalkCirclesToggleButton)
            if (showWalkCirclesToggleButton) {
                // The toggle is left unchecked when the walk circle state is null or not enabled.
                walkCircles.isChecked = viewModel.walkCircleState.value?.enabled == true
            }
        }
    }

    fun setOnCloseClickListener(listener: View.OnClickListener?) {
        closeClickListener = listener
    }

    inner class ToggleTagListener : MultiStateToggleButton.OnStateChangeListener {
        override fun onStateChanged(vararg tags: String?) {
            // A mode is selected only for exactly one tag matching a mode id; no tags, several
            // tags or an unknown id change nothing.
            if (tags.size == 1) {
                viewModel.mapModes.firstOrNull { it.id == tags[0] }?.let { viewModel.selectMapMode(it) }
            }
        }
    }

    inner class LiveMapCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            viewModel.setLiveMapEnabled(isChecked)
        }
    }

    inner class NetworkCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            viewModel.apply {
                val state = mutableMapLayerState.value
                // The update is skipped when the layer state already has this network value, so
                // syncing from onAttachedToWindow does not publish an equal state again.
                if (state == null || isChecked != state.networkLayer) {
                    ViewModelUtils.update(mutableMapLayerState, mutableMapLayerState.value?.copy(networkLayer = isChecked))
                }
            }
        }
    }

    inner class WalkCirclesCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // The change is ignored while the walk circle state has no value.
            viewModel.walkCircleState.value?.let {
                viewModel.setWalkCirclesEnabled(isChecked)
            }
        }
    }

    class TrackingClickListener(
        private val checkable: Checkable,
        private val label: String
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The label tells the layers apart, and the event name follows the state after the
            // click, so checking livemap sends a layer-added event with type livemap.
            Webbug.trackEvent(
                if (checkable.isChecked) "mobilitymap-layer-added" else "mobilitymap-layer-removed",
                Webbug.EventParameter("type", label)
            )
        }
    }
}
