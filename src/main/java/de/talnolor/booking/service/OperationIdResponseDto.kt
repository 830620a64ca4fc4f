/*
 * Module-internal response holding only operationId; it has no default, so decoding requires it.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class OperationIdResponseDto(val operationId: String)
