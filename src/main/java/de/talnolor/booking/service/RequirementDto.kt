/*
 * An empty serializable type; it carries no fields.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class RequirementDto
