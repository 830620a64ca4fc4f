/*
 * Starts a booking operation, then polls it until the server reports SUCCESS or FAILED, turning
 * every failure into an OperationException. OperationResult carries an outcome, and
 * OperationTypeFilter decides whether an operation type is currently available.
 */
package haf

import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.OperationDto
import de.talnolor.utils.Result
import kotlinx.coroutines.delay

/**
 * Runs an operation of a usage and waits until the server reports it finished; a failure throws,
 * with the service's exception as cause.
 */
object OperationRunner {
    suspend fun execute(service: BookingService, usageId: String, operation: OperationDto) {
        // The server returns its own operation id, which the polling uses; the exceptions name the
        // requested operationId instead.
        val operationId = when (val result = service.executeOperation(usageId, operation)) {
            is Result.Success -> result.data.operationId
            is Result.Failure -> throw OperationException(operation.operationId, result.exception)
        }
        // Polls once a second with no limit. Any status other than SUCCESS or FAILED waits and
        // asks again, and cancelling the coroutine ends the wait at delay.
        while (true) {
            when (val result = service.getOperation(usageId, operationId)) {
                is Result.Failure -> throw OperationException(operation.operationId, result.exception)
                is Result.Success -> when (result.data.status) {
                    "SUCCESS" -> return
                    "FAILED" -> throw OperationException(operation.operationId, null)
                    else -> delay(1000)
                }
            }
        }
    }

    /**
     * The message is the operation id plus " failed". The cause is null when the server reported
     * FAILED, not when a request failed.
     */
    class OperationException(operation: String, cause: Exception?) : Exception("$operation failed", cause)
}

/** The outcome of an operation, handed to the details view model's subclasses. */
data class OperationResult(val operationName: String, val isSuccess: Boolean, val error: Throwable?)

/** True while no operation runs and the available operations hold [type]. */
class OperationTypeFilter(private val type: String) : (List<String>?, Boolean?) -> Boolean {
    /**
     * A null running counts as not running, and null operations as none available; e.g. type "X"
     * with (["X"], null) gives true, and with (["X"], true) gives false.
     */
    override fun invoke(operations: List<String>?, running: Boolean?): Boolean = running != true && operations?.contains(type) == true
}
