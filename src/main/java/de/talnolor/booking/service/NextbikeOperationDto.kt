/*
 * Serializable Nextbike operation whose id is read and written under the key "operation", with
 * optional MSPOperationParameters; equality and hashing compare both the id and the parameters.
 */
package de.talnolor.booking.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NextbikeOperationDto(
    @SerialName("operation") override val operationId: String,
    val parameters: MSPOperationParameters? = null
) :
    OperationDto() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NextbikeOperationDto) return false

        if (operationId != other.operationId) return false
        if (parameters != other.parameters) return false

        return true
    }

    override fun hashCode(): Int {
        var result = operationId.hashCode()
        // Null parameters hash as 0, so operations with the same id and no parameters hash alike.
        result = 31 * result + (parameters?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NextbikeOperationDto(operation=$operationId, parameters=$parameters)"
    }
}
