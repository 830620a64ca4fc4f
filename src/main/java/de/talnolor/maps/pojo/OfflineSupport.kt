package de.talnolor.maps.pojo

import kotlinx.serialization.Serializable

/** Marks a map mode that can be shown offline. */
@Serializable
class OfflineSupport
