/*
 * Models a push subscription for one region, whose name serves as the start location name.
 */
package de.talnolor.data

import haf.PushAbo

/**
 * Data-class equality and hashing use only regionId, so id and regionName are ignored.
 */
data class RegionPushAbo(var regionId: Int) : PushAbo() {
    private var id: String = ""
    var regionName: String? = null

    override fun getId(): String = id

    override fun getStartLocationName(): String? = regionName

    override fun setId(id: String) {
        this.id = id
    }

    override fun createCopy(): PushAbo {
        return RegionPushAbo(regionId).also {
            it.regionName = regionName
            copyPropertiesTo(it)
        }
    }
}
