/*
 * Tier usage state: vehicle code and battery level, each optional.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class TierBookingStateProperties(
    val vehicleCode: String? = null,
    val batteryLevel: Double? = null,
) : BookingStateProperties()
