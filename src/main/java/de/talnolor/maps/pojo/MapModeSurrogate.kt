/*
 * Holds one map mode's description for kotlinx serialization: its id, names, style and tile URLs,
 * notices, offline support, bounding boxes, alpha and the zoom limits required by Zoomable.
 * hasOnlyID tells a full description apart from one that carries little beyond its id.
 */
package de.talnolor.maps.pojo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName makes the serialized form use "MapMode" as its name, and both bounding boxes are
 * encoded by BoundingBoxSerializer.
 */
@Serializable
@SerialName("MapMode")
data class MapModeSurrogate(

    public var id: String,

    var nameKey: String? = null,

    var name: String? = null,

    var styleUrl: String? = null,

    var urls: List<String> = listOf(),

    var retinaUrls: List<String> = listOf(),

    var hosts: String? = null,

    public var systemModeMap: Boolean = false,

    public var systemModeSatellite: Boolean = false,

    var noticeKey: String? = null,

    var notice: String? = null,

    var offlineSupport: OfflineSupport? = null,

    @Serializable(
        with = BoundingBoxSerializer::class
    ) var boundingBox: BoundingBox? = null,

    @Serializable(
        with = BoundingBoxSerializer::class
    ) var boundingBoxMax: BoundingBox? = null,

    var alpha: Int? = null,

    val availableInStyle: List<String>? = null,
    override var minZoomlevel: Int? = null,
    override var maxZoomlevel: Int? = null,
) : Zoomable {

    /**
     * Checks if the map mode description is complete or not,
     * for example for system modes only the ID is provided and not much else
     * @return true if ID is only attribute set
     */
    fun hasOnlyID(): Boolean {
        // True needs a non-empty id, every nullable field null and both URL lists empty; the two
        // system-mode flags are not checked, so either may be true. Example: id "x" with urls
        // ["a"] gives false.
        return id.isNotEmpty() &&
                nameKey == null &&
                this.name == null &&
                styleUrl == null &&
                hosts == null &&
                noticeKey == null &&
                notice == null &&
                offlineSupport == null &&
                boundingBox == null &&
                boundingBoxMax == null &&
                minZoomlevel == null &&
                maxZoomlevel == null &&
                alpha == null &&
                urls.isEmpty() &&
                retinaUrls.isEmpty() &&
                availableInStyle == null
    }
}
