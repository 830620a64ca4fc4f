/*
 * Shares one Gson instance and adds two helpers for optional string properties of a JsonObject.
 * Both absent and JSON-null values read back as null, and null values are never written.
 */
package haf

import com.google.gson.Gson
import com.google.gson.JsonObject

/** The app's shared Gson instance. */
object GsonProvider {
    private val gson = Gson()

    fun getGson(): Gson = gson
}

/** The string value of property [name], or null if it is absent or JSON null. */
fun getStringProperty(json: JsonObject, name: String): String? =
    json.get(name)?.takeUnless { it.isJsonNull }?.asString

/** Sets property [name] to [value]; a null value is left out. */
fun putStringProperty(json: JsonObject, name: String, value: String?) {
    if (value != null) json.addProperty(name, value)
}
