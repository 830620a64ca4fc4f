/*
 * Serializable operator record with a nullable name and an optional url.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.model.Operator")
class Operator(val name: String?, val url: String? = null)
