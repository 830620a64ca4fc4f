/*
 * Empty open serializable class without properties, left open for subclasses to extend.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
open class OfferRequestProperties
