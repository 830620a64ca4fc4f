/*
 * Serializable node with a location, an edge list that defaults to empty, and an optional id.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIPreselectionNode")
class PreselectionNode(
    val loc: Location,
    val edges: List<Edge> = emptyList(),
    val id: String? = null,
)
