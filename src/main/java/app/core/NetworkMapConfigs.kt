/*
 * Serializable holder for network map groups and plans, written under a fixed serial name rather
 * than the Kotlin class name.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.data.NetworkMapConfigs")
data class NetworkMapConfigs(val groups: List<NetworkMapGroup>, val plans: List<NetworkMapPlan>) {
    /**
     * ArrayList overload that upcasts and delegates to the primary constructor.
     */
    constructor(groups: ArrayList<NetworkMapGroup>, plans: ArrayList<NetworkMapPlan>) :
        this(groups as List<NetworkMapGroup>, plans as List<NetworkMapPlan>)
}
