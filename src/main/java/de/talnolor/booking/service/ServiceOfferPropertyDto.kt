/*
 * One key and value pair of an offer, both optional.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class ServiceOfferPropertyDto(
    val key: String? = null,
    val value: String? = null,
)
