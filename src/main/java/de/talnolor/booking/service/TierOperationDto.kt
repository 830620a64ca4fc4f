/*
 * Reads an operation named by its "operation" field, with optional "parameters".
 */
package de.talnolor.booking.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class TierOperationDto(
    @SerialName("operation") val operationType: String?,
    @SerialName("parameters") val mspOperationParms: MSPOperationParameters? = null,
) : OperationDto() {
    /**
     * A missing operation name gives an empty id, never null.
     */
    override val operationId: String
        get() = operationType.orEmpty()
}
