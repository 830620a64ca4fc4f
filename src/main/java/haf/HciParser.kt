/*
 * Builds a Gson whose custom deserializers read each HCI frame's payload into the concrete type
 * that the frame's method declares. toJson and fromJson delegate to that Gson, and the method and
 * string helpers are shared by both deserializers.
 */
package haf

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceResultFrame
import java.io.Reader

/**
 * Reads and writes HCI JSON. A frame's "req" or "res" is read as the type its "meth" names; a frame
 * with an unknown method keeps meth and req/res null.
 */
class HciParser {

    /**
     * Only deserialization of the two frame types is customised; serialization uses Gson's
     * defaults.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(HCIServiceRequestFrame::class.java, JsonDeserializer { json, _, context ->
            val meth = method(json.asJsonObject)
            // json.asJsonObject throws if the frame is not a JSON object; req is deserialized only
            // after a known method supplies its type.
            HCIServiceRequestFrame(meth, meth?.let { context.deserialize(json.asJsonObject.get("req"), it.requestType) })
        })
        .registerTypeAdapter(HCIServiceResultFrame::class.java, JsonDeserializer { json, _, context ->
            val frame = json.asJsonObject
            val meth = method(frame)
            // err and errTxt are read even when the method is unknown, so a server error stays on
            // the frame even without a result.
            HCIServiceResultFrame(
                meth, frame.string("err"), frame.string("errTxt"),
                meth?.let { context.deserialize(frame.get("res"), it.resultType) }
            )
        })
        .create()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun <T> fromJson(reader: Reader, type: Class<T>): T = gson.fromJson(reader, type)

    /**
     * Compares meth with the enum constant names exactly and case-sensitively; a missing or null
     * meth matches nothing and gives null.
     */
    private fun method(frame: JsonObject): HCIServiceMethod? =
        HCIServiceMethod.entries.firstOrNull { it.name == frame.string("meth") }

    private fun JsonObject.string(name: String): String? =
        get(name)?.takeUnless(JsonElement::isJsonNull)?.asString
}
