package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Provider-specific state of a usage; the base has none.
 */
@Serializable
open class BookingStateProperties
