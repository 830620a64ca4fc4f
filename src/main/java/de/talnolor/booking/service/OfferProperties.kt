/*
 * Empty open serializable base type for offer property classes.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
open class OfferProperties
