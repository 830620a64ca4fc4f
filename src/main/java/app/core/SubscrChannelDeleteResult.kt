/*
 * Serializable service result for a subscription channel delete, carrying a status, an optional
 * channel and techMessages that default to empty.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_SubscrChannelDelete")
class SubscrChannelDeleteResult(
    val result: HciSubscrResultStatus,
    val channel: HciSubscrChannel? = null,
    @SerialName("techMsgL")
    val techMessages: List<String> = emptyList()
) : HciServiceResult()
