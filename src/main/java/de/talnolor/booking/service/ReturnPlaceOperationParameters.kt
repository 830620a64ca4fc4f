/*
 * Operation parameters naming the return place by its required id.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
internal data class ReturnPlaceOperationParameters(
    val returnPlaceId: String,
) : OperationParameters()
