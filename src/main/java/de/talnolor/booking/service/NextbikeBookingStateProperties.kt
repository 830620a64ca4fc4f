/*
 * Nextbike usage state: vehicle, lock and unlock flag, each of them null when its field is absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class NextbikeBookingStateProperties(
    val vehicleCode: String? = null,
    val vehicle: String? = null,
    val lockCode: String? = null,
    val lockStatus: String? = null,
    val canUnlock: Boolean? = null,
) : BookingStateProperties()
