/*
 * Serializable tariff reference: a required type plus three optional integers defaulting to null.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCITariffRef")
class TariffRef(
    val type: TariffType,
    val fareSetX: Int? = null,
    val fareX: Int? = null,
    val ticketX: Int? = null
)
