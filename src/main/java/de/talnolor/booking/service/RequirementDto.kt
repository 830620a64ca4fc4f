package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class RequirementDto(
    val type: String? = null,
    val description: String? = null,
)
