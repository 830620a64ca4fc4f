/*
 * Serializable list of usage operations, null when the field is absent.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class OperationsDto(
    val operations: List<UsageOperationDto>? = null,
)
