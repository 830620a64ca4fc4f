/*
 * Empty open serializable class with no properties, which subclasses can extend.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
open class OperationParameters
