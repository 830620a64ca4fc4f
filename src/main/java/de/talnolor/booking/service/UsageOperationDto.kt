package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * An operation of a usage: one that can run now, or one that ran, with its status.
 */
@Serializable
data class UsageOperationDto(
    val type: String? = null,
    val status: String? = null,
)
