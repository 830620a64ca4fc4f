/*
 * Serializable HciRequestBase subtype carrying channel ID, confirmation token and user ID, encoded
 * under a fixed serial name.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceRequest_SubscrChannelConfirm")
class ChannelConfirmRequest(
    val channelId: String,
    val confirmationToken: String,
    val userId: String
) : HciRequestBase()
