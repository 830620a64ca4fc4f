/*
 * Abstract serializable base that obliges each concrete subclass to supply an operationId.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
abstract class OperationDto {
    abstract val operationId: String
}
