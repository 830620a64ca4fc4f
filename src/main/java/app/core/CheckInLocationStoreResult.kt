/*
 * A serializable service result that carries technical message strings; the list decodes as empty
 * when the field is absent.
 */
package app.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.talnolor.hci.model.HCIServiceResult_CheckInLocationStore")
class CheckInLocationStoreResult(
    val techMsgL: List<String> = emptyList()
) : HciServiceResult()
