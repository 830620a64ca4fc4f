/*
 * Loads the map settings from map_settings.json once, when the view model is created. The map
 * modes, the first selected mode and the live map flag come from those settings. Layer and walk
 * circle state start off. The setters go through ViewModelUtils.update, so they may be called from
 * any thread.
 */
package de.talnolor.map.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.Floor
import de.talnolor.data.Journey
import de.talnolor.maps.pojo.MapModeSurrogate
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The map settings: the map modes and the layers that can be shown over them. */
@Serializable
data class MapConfiguration(
    val mapModes: List<MapModeSurrogate> = listOf(),
    val networkLayer: MapModeSurrogate? = null,
    val walkCircles: WalkCirclesConfiguration? = null,
    val liveMap: Boolean = false,
)

/** Walk circles around the position: the icon of their toggle and whether the toggle shows. */
@Serializable
data class WalkCirclesConfiguration(val iconResName: String? = null, val showToggleButton: Boolean = false)

data class MapLayerState(val liveMap: Boolean = false, val networkLayer: Boolean = false)

data class WalkCircleState(val enabled: Boolean = false)

/**
 * The map screen's state: the map modes and layers from the map settings (map_settings.json on the
 * class path), the layers and walk circles shown, the selected floor and the journey selected on
 * the map.
 */
class MapViewModel : ViewModel() {

    /**
     * Read and decoded in the constructor. A missing resource or invalid JSON throws, and the view
     * model is then not created. The default Json also throws on unknown keys.
     */
    val mapConfiguration: LiveData<MapConfiguration> = MutableLiveData(Json.decodeFromString<MapConfiguration>(readSettings()))

    /**
     * Fixed at creation; the !! holds because the value was set just above.
     */
    val mapModes: List<MapModeSurrogate> = mapConfiguration.value!!.mapModes

    /**
     * Starts with the first mode, or null when there are none.
     */
    val selectedMapMode = MutableLiveData(mapModes.firstOrNull())

    val liveMapAvailable: LiveData<Boolean> = MutableLiveData(mapConfiguration.value!!.liveMap)

    val mutableMapLayerState = MutableLiveData(MapLayerState())
    val mapLayerState: LiveData<MapLayerState> = mutableMapLayerState

    /** Holds no value while the map settings have no walk circles. */
    private val mutableWalkCircleState = MutableLiveData<WalkCircleState>()
    val walkCircleState: LiveData<WalkCircleState> = mutableWalkCircleState

    val selectedFloor = MutableLiveData<Floor>()

    val selectedJourney = MutableLiveData<Journey>()

    init {
        if (mapConfiguration.value!!.walkCircles != null) mutableWalkCircleState.value = WalkCircleState()
    }

    fun selectMapMode(mode: MapModeSurrogate) = ViewModelUtils.update(selectedMapMode, mode)

    /**
     * copy keeps networkLayer: e.g. state (liveMap false, networkLayer true) with enabled true
     * becomes (true, true).
     */
    fun setLiveMapEnabled(enabled: Boolean) =
        ViewModelUtils.update(mutableMapLayerState, mutableMapLayerState.value?.copy(liveMap = enabled))

    fun setWalkCirclesEnabled(enabled: Boolean) =
        ViewModelUtils.update(mutableWalkCircleState, WalkCircleState(enabled))

    /**
     * Loaded through the class loader, so the file must be on the class path; use closes the
     * stream.
     */
    private fun readSettings(): String =
        javaClass.classLoader!!.getResourceAsStream("map_settings.json")!!.use { it.readBytes().decodeToString() }
}
