/*
 * Holds provider contact details decoded with kotlinx.serialization; each serial name equals its
 * property name, and any missing key leaves that field null.
 */
package de.talnolor.booking.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProviderContact(
    @SerialName("name")
    val name: String? = null,
    @SerialName("web")
    val web: String? = null,
    @SerialName("supportHotline")
    val supportHotline: String? = null,
    @SerialName("rmvHotline")
    val rmvHotline: String? = null
)
