/*
 * Serializable operation DTO carrying a name and optional polymorphic parameters; the name also
 * serves as operationId.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

@Serializable
internal data class GenericOperationDto(
    val operation: String,
    val parameters: @Polymorphic OperationParameters? = null
) : OperationDto() {
    /**
     * Computed on each read from operation, so the two always match.
     */
    override val operationId: String
        get() = operation
}
