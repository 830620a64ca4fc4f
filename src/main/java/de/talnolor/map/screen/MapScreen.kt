package de.talnolor.map.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import app.core.BaseScreenFragment
import de.talnolor.map.MapRendererStandIn
import de.talnolor.map.viewmodel.MapViewModel

/**
 * The map screen: the map, its floor chooser and its options bottom sheet.
 */
class MapScreen : BaseScreenFragment() {

    lateinit var mapViewModel: MapViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapViewModel = ViewModelProvider(this)[MapViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        val mapArea = FrameLayout(requireContext())
        mapArea.addView(MapRendererStandIn(requireContext()))
        root.addView(mapArea)
        return root
    }
}
