package de.talnolor.map.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The map screen's state.
 */
class MapViewModel : ViewModel()
