/*
 * Fills Product's fields in the constructor from a JsonObject, mapping short keys such as nameS,
 * cat, nr and cls. Strings go through getStringProperty, so absent keys leave null. Nested objects
 * are decoded by the shared Gson.
 */
package haf

import app.core.Operator
import com.google.gson.JsonObject
import de.talnolor.data.Product

/** A product read from the JSON that Location.getLocationAsString writes. */
class JsonProduct(json: JsonObject) : Product() {
    init {
        val gson = GsonProvider.getGson()
        name = getStringProperty(json, "name")
        id = getStringProperty(json, "id")
        shortName = getStringProperty(json, "nameS")
        category = getStringProperty(json, "cat")
        journeyNumber = getStringProperty(json, "nr")
        lineId = getStringProperty(json, "lineId")
        lineNumber = getStringProperty(json, "line")
        // cls falls back to 0 only when the key is absent.
        productClass = json.get("cls")?.asInt ?: 0
        // Gson.fromJson returns null for a null element, so a missing style, op or stats key
        // leaves that field null.
        icon = gson.fromJson(json.get("style"), IconStyle::class.java)
        adminCode = getStringProperty(json, "admin")
        operator = gson.fromJson(json.get("op"), Operator::class.java)
        statistics = gson.fromJson(json.get("stats"), ProductStatistics::class.java)
    }
}
