package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * One error of an error body; subCode may carry a JSON-encoded [OrderError].
 */
@Serializable
data class Error(
    val code: String? = null,
    val subCode: String? = null,
    val detail: String? = null,
    val message: String? = null,
)
