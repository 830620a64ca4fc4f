/*
 * Serializable stop pair; when absent from input, dirStop defaults to null and bothDir to false.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCISubscrStationPair")
class HCISubscrStationPair(
	val stop: StationLocation,
	val dirStop: StationLocation? = null,
	val bothDir: Boolean = false)
