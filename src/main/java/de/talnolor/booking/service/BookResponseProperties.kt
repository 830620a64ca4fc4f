package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * Provider-specific properties of a booking; the base has none.
 */
@Serializable
open class BookResponseProperties
