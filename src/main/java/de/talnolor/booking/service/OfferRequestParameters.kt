/*
 * Empty open serializable class with no properties, which other types may extend.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
open class OfferRequestParameters
