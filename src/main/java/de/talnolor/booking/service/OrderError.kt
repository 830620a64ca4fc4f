package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * The provider's own error, sent JSON-encoded in the sub code of FAILED_TO_CALL_XBOOK.
 */
@Serializable
data class OrderError(
    val code: String? = null,
    val message: String? = null,
)
