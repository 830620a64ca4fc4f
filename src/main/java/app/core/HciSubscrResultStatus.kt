/*
 * Serializable subscription result status. resultCode is required. externalError defaults to UNDEF
 * and internalError defaults to null when absent.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCISubscrResultStatus")
class HciSubscrResultStatus(
    val resultCode: HciResultCode,
    val externalError: HciErrorType = HciErrorType.UNDEF,
    val internalError: String? = null
)
