/*
 * Serializable booking result, generic over provider properties; both of its fields may be absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class BookingInformationDto<out T : BookResponseProperties>(
    val bookingId: String? = null,
    val properties: T? = null,
)
