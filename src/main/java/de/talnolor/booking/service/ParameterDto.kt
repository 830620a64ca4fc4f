/*
 * Holds one parameter description decoded with kotlinx.serialization; every field defaults to
 * null, so keys missing from the input decode as null instead of failing.
 */
package de.talnolor.booking.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ParameterDto(
    val key: String? = null,
    val name: String? = null,
    val description: String? = null,
    val type: String? = null,
    val required: Boolean? = null,
    @SerialName("enum")
    val enum: List<EnumValueDto>? = null,
    @SerialName("default")
    val default: String? = null
)
