package de.talnolor.data

import android.util.Log
import app.core.Operator
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.talnolor.utils.ByteArrayTools
import haf.Attribute
import haf.ContentStyle
import haf.DataGrid
import haf.DefaultJourneyProperty
import haf.DefaultJourneyPropertyList
import haf.ExternalContent
import haf.FloorInfo
import haf.GsonProvider
import haf.IconStyle
import haf.Infotext
import haf.JsonProduct
import haf.LocationAlternative
import haf.Message
import haf.MessageProvider
import haf.ProductStatistics
import haf.PropertyQualifier
import haf.Tariff
import haf.getStringProperty
import haf.putStringProperty
import java.io.Serializable
import java.util.LinkedList
import kotlinx.serialization.json.Json

/**
 * This class is a data object for a geographic location. Each location can
 * be a station or an address or a POI (points of interest).
 */
open class Location @JvmOverloads constructor(name: String? = "") : Serializable, MessageProvider {

    var viewMode: TalnolorDataTypes.LocationViewMode? = TalnolorDataTypes.LocationViewMode.NI

    /** remote object ID **/
    var remoteId: String? = null

    /**
     * location type (see TYP_XXX constants)
     */
    var type = 0

    /**
     * the name for display
     */
    var name: String?

    /**
     * the name before setAlias() was called, if any
     */
    private var originalName: String? = null

    /** the number of the station **/
    var stationNumber = 0

    /** the x-pos (longitude) **/
    var x = 0

    /** the y-pos (latitude) **/
    var y = 0

    /** the z level **/
    var z = 0

    /** the name of the icon **/
    var iconName: String? = null

    /**
     * Product mask of the location's products.
     */
    var productMask = 0

    /**
     * distance of the location
     */
    var distance = 0

    /**
     * accuracy of the coordinates in meters
     */
    var accuracyInMeters: Int? = null

    var isTemporary = false

    /**
     * whether this location needs to be refined
     */
    private var refine = false

    private var upToDate = false

    var filterAttribute: String? = null

    var filterType: String? = null

    var wasCurrentPosition = false

    /**
     * Used by getAttributes, which returns this list itself rather than a copy, so callers'
     * changes land here.
     */
    private val attributes = DefaultJourneyPropertyList<Attribute>()
    val infotexts: MutableList<Infotext> = ArrayList()

    /**
     * Guards the access to [products].
     */
    private val lock = Any()
    /**
     * Guarded by lock; getProducts and getLocationAsString read it only while holding lock.
     */
    private val products: MutableList<Product> = LinkedList()

    /**
     * the child locations of this location
     */
    private var childLocations: List<Location>? = ArrayList<Location>()
    var details: String? = null
    var interAppUrl: String? = null

    /**
     * The URL to a website specific for this [Location]
     */
    var websiteURL: String? = null
    private var messages: List<Message>? = null

    /** the data grids of this location, by their type **/
    val dataGrids: MutableMap<String, MutableList<DataGrid>> = HashMap()

    /**
     * The object ID of this location at other services.
     */
    var externalObjectId: String? = null

    /**
     * the main mast of this location
     */
    var mainMast: Location? = null

    /**
     * whether this location can be selected on the map
     */
    var isMapSelectable = true

    /**
     * the tariff of this location
     */
    var tariff: Tariff? = null

    /**
     * an external content
     */
    var extCont: ExternalContent? = null

    /**
     * a short description of this location
     */
    var description: String? = null

    /**
     * the POI category of this location
     */
    var poiCategory: String? = null

    /**
     * the style in which the content should be displayed
     */
    var contentStyle: ContentStyle? = null

    /**
     * the display mode for the location
     */
    private var mapDisplayMode: TalnolorDataTypes.LocationMapDisplayMode? = null

    var provider: String? = null

    var floorInfo: FloorInfo? = null
        private set

    /**
     * Messages are guarded by this object's monitor, not by lock, so product and message access do
     * not block each other.
     */
    @Synchronized
    override fun getMessageCount(): Int {
        return if (messages != null) messages!!.size else 0
    }

    @Synchronized
    override fun getMessage(index: Int): Message? {
        // An out-of-range or negative index yields null rather than an exception.
        return if (messages != null && index >= 0 && index < messages!!.size) messages!![index] else null
    }

    @Synchronized
    fun setMessages(messages: List<Message>?) {
        this.messages = messages
    }

    /** the z-index of this location **/
    var zIndex = 0
    fun hasOpeningHours(): Boolean {
        val dataGrid = dataGrids["OH"]
        return dataGrid != null && dataGrid.size > 0
    }

    val alias: String?
        get() = if (originalName != null && (originalName != name)) {
            name
        } else null

    /**
     * The first alias remembers the current name; later aliases keep that first original, and null
     * restores it. Example: "Main St", then setAlias("Home"), then setAlias("Work"), then
     * setAlias(null) gives "Main St" again.
     */
    fun setAlias(alias: String?) {
        if (alias == null) {
            if (originalName != null) {
                name = originalName
            }
        } else {
            if (originalName == null) {
                originalName = name
            }
            name = alias
        }
    }

    fun setOriginalName(originalName: String?) {
        this.originalName = originalName
    }

    /**
     * allows setting the station nr. only when the input contains a valid number
     *
     * @param number the string representation of the station number
     */
    fun setStationNumberIfValid(number: String?) {
        if (number != null) {
            try {
                // A null or non-numeric value such as "12a" leaves the previous stationNumber
                // unchanged.
                stationNumber = number.toInt()
            } catch (ignored: NumberFormatException) {
                // Ignore invalid station numbers
            }
        }
    }

    fun addInfotext(text: Infotext) {
        infotexts.add(text)
    }

    /**
     * create a Location with a specific name
     *
     * @param name
     */
    init {
        this.name = name
    }

    /**
     * The type stays TYP_UNDEFINED here; only the constructor with a station number sets
     * TYP_STATION.
     */
    constructor(name: String?, x: Int, y: Int) : this(name) {
        this.x = x
        this.y = y
    }

    constructor(name: String?, nr: Int, x: Int, y: Int) : this(name) {
        stationNumber = nr
        this.x = x
        this.y = y
        type = TYP_STATION
    }

    /**
     * Two locations are equal if their history keys are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Location) {
            // Equality ignores coordinates and station number. Every current-position location
            // equals every other one. Because the key uses name, type and description, changing
            // any of them while the location is a HashMap key or in a HashSet loses it there.
            historyKey == other.historyKey
        } else false
    }

    override fun hashCode(): Int {
        return historyKey.hashCode()
    }

    fun getProducts(): List<Product> {
        synchronized(lock) {
            // A copy taken under lock, so callers can iterate it without holding the lock.
            return ArrayList(products)
        }
    }

    /**
     * Removes all [Products][Product] from this [Location]
     */
    fun clearProducts() {
        synchronized(lock) { products.clear() }
    }

    fun addProduct(product: Product) {
        synchronized(lock) { products.add(product) }
    }

    fun hasInterAppUrl(): Boolean {
        return interAppUrl != null
    }

    fun isToRefine(): Boolean {
        return refine
    }

    fun setRefine(refine: Boolean) {
        this.refine = refine
    }

    /**
     * Addresses and coordinates are always up to date.
     */
    fun isUpToDate(): Boolean {
        // Addresses and coordinates report true whatever setUpToDate was given.
        return type == TYP_ADRESSE || type == TYP_COORDINATE || upToDate
    }

    fun getAttributes(): JourneyPropertyList<Attribute> {
        return attributes
    }

    fun getChildLocations(): List<Location> {
        return ArrayList(childLocations.orEmpty())
    }

    fun setMapDisplayMode(mode: TalnolorDataTypes.LocationMapDisplayMode?) {
        mapDisplayMode = mode
    }

    /**
     * @return whether the location should be shown expanded on the map, or null if not defined
     */
    fun shouldExpand(): Boolean? {
        return when (mapDisplayMode) {
            TalnolorDataTypes.LocationMapDisplayMode.EXPANDED -> true
            TalnolorDataTypes.LocationMapDisplayMode.COLLAPSED -> false
            else -> null
        }
    }

    /**
     * returns the type of this location as a name
     *
     * @return the name of the type
     */
    fun getTypeAsNameString(): String {
        when (type) {
            TYP_STATION -> return "station"
            TYP_ADRESSE -> return "address"
            TYP_POI -> return "poi"
            TYP_COORDINATE -> return "coordinate"
            TYP_SEARCH_MAP -> return "searchmap"
            TYP_SEARCH_NEARBY -> return "searchnearby"
            TYP_SEARCH_TRIP -> return "searchtrip"
            TYP_CURRENT_POS -> return "currentpos"
            TYP_CONTACT -> return "contact"
            TYP_INDOOR -> return "indoor"
        }
        // Types without their own name, such as TYP_DUMMY, TYP_MCP or TYP_HAILING_POINT, fall
        // through to "location".
        return "location"
    }

    fun hasServiceInformation(): Boolean {
        val dataGrid = dataGrids["S"]
        return dataGrid != null && dataGrid.size > 0
    }

    /**
     * Returns a GeoPoint for display on a map.
     *
     * @return A GeoPoint for this location.
     */
    val point: GeoPoint
        /**
         * GeoPoint takes latitude first, so y is passed before x. Unlike geoPoint, (0,0) still
         * gives a point here.
         */
        @Deprecated("")
        get() = GeoPoint(y, x)

    /**
     * Returns a GeoPoint for display on a map.
     *
     * @return A GeoPoint for this location, or null if both coordinates are 0.
     */
    val geoPoint: GeoPoint?
        get() = if (y == 0 && x == 0) null else GeoPoint(y, x)

    fun addAttribute(attr: Attribute) {
        addAttribute(attr, null)
    }

    /**
     * adds an attribute to this location
     *
     * @param attr       the attribute
     * @param qualifier  the qualifier of the attribute (may be null)
     */
    fun addAttribute(attr: Attribute, qualifier: PropertyQualifier?) {
        attributes.items.add(DefaultJourneyProperty(attr, qualifier))
    }

    fun setUpToDate(upToDate: Boolean) {
        this.upToDate = upToDate
    }

    fun setAlternatives(alternatives: List<LocationAlternative>?) {
        // An empty list clears floorInfo just as null does.
        floorInfo = if (alternatives != null && !alternatives.isEmpty()) FloorInfo(alternatives) else null
    }

    fun addDataGrid(grid: DataGrid?) {
        if (grid != null) {
            // Grids are grouped by type in insertion order. hasOpeningHours and
            // hasServiceInformation look up the "OH" and "S" groups.
            var list = dataGrids[grid.type]
            if (list == null) {
                list = LinkedList()
            }
            list.add(grid)
            dataGrids[grid.type] = list
        }
    }

    /**
     * for soft references, we have to return a key based on the id
     * without caring for the precise values of coordinates
     *
     * @return an identification String for this object
     */
    val historyKey: String
        get() = if (type == TYP_CURRENT_POS) {
            "CUR_POS"
        } else StringBuilder()
                .append(name)
                .append(type)
                .append(if ((description != null)) description else "")
                .toString()

    /**
     * Combines: stationNumber + locationName + LocationType + Coordinates, in order to create a unique key.
     *
     * @return a key of all important fields or null if key can't be made unique
     */
    fun createKey(): String? {
        // A null name throws here, and an empty one gives no key.
        if (name!!.isEmpty()) {
            return null
        }
        // Without a station number or coordinates the key would rest on type and name alone, so
        // none is made.
        if (stationNumber == 0 && x == 0 && y == 0) {
            return null
        }
        // Example: type 1, name "Central", station 8000, x 13400000, y 52500000 gives
        // "1|Central|8000|13400000,52500000". Zero parts are left out.
        var key: String = Integer.toString(type) + "|" + name
        if (stationNumber != 0) {
            key += "|$stationNumber"
        }
        if (x != 0 || y != 0) {
            key += "|$x,$y"
        }
        return key
    }

    override fun toString(): String {
        return name.toString()
    }

    fun getLocationAsString(): String {
        return getLocationAsString(false)
    }

    /**
     * gibt den String-Konstruktor für die Location zurück
     * @param omitDynamicData omit the products of the location
     * @return the String representation of the location
     */
    fun getLocationAsString(omitDynamicData: Boolean): String {
        val productsString = if (!omitDynamicData) {
            val builder = JsonArray()
            // Reading products under lock keeps add or clear on another thread from interfering
            // with this loop.
            synchronized(lock) {
                if (products.isEmpty()) {
                    "[]"
                } else {
                    for (aProduct in products) {
                        val gson = GsonProvider.getGson()
                        val json = JsonObject()
                        putStringProperty(json, "name", aProduct.name)
                        putStringProperty(json, "id", aProduct.id)
                        putStringProperty(json, "nameS", aProduct.shortName)
                        putStringProperty(json, "cat", aProduct.category)
                        putStringProperty(json, "nr", aProduct.journeyNumber)
                        putStringProperty(json, "lineId", aProduct.lineId)
                        putStringProperty(json, "line", aProduct.lineNumber)
                        json.addProperty("cls", aProduct.productClass)
                        json.add("style", gson.toJsonTree(aProduct.icon, IconStyle::class.java) ?: JsonNull.INSTANCE)
                        putStringProperty(json, "admin", aProduct.adminCode)
                        if (aProduct.operator != null) {
                            json.add("op", gson.toJsonTree(aProduct.operator, Operator::class.java) ?: JsonNull.INSTANCE)
                        }
                        if (aProduct.statistics != null) {
                            json.add("stats", gson.toJsonTree(aProduct.statistics, ProductStatistics::class.java) ?: JsonNull.INSTANCE)
                        }
                        builder.add(json)
                    }
                    builder.toString()
                }
            }
        } else {
            ""
        }
        // An empty field means no style; createLocation skips empty index 14.
        val styleString: String = if (contentStyle != null) {
            JsonObject().apply {
                addProperty("template", contentStyle!!.template.name)
                add("properties", JsonObject().apply {
                    contentStyle!!.properties.forEach {
                        addProperty(it.key, it.value)
                    }
                })
            }.toString()
        } else {
            ""
        }
        // The field order here must match the indices read in createLocation. Absent strings are
        // written as "null", which the parser treats as unset. The name has "§" and newlines
        // replaced by spaces so it cannot shift later fields. The original name is written, so an
        // alias is not kept.
        return ByteArrayTools.toString(arrayOf(
                remoteId ?: "null",
                type.toString(),
                x.toString(),
                y.toString(),
                getOriginalName()!!.replace(Regex("[§\n]"), " "),
                productMask.toString(),
                if (refine) "1" else "0",
                extCont?.let { Json.encodeToString(ExternalContent.serializer(), it) } ?: "",
                poiCategory ?: "null",
                iconName ?: "null",
                productsString,
                externalObjectId ?: "null",
                description ?: "null",
                stationNumber.toString(),
                styleString,
                tariff?.let { Json.encodeToString(Tariff.serializer(), it) } ?: ""), "§")
    }

    fun setChildLocations(locations: List<Location>?) {
        childLocations = locations
    }

    fun getOriginalName(): String? {
        return if (originalName == null) name else originalName
    }

    companion object {
        /**
         * Changing this value stops Java serialization from reading previously serialized Location
         * objects.
         */
        private const val serialVersionUID = -3115450571187282948L
        /**
         * These codes are stored as plain numbers in getLocationAsString, so renumbering breaks
         * strings that were already saved.
         */
        const val TYP_UNDEFINED = 0
        const val TYP_STATION = 1
        const val TYP_ADRESSE = 2
        const val TYP_POI = 3
        const val TYP_COORDINATE = 4
        const val TYP_DUMMY = 99
        const val TYP_POI_NEARBY = 95
        const val TYP_MCP = 9
        const val TYP_DUMMY_NFC = 103
        const val TYP_DUMMY_QR = 104
        const val TYP_DUMMY_CAMERA = 107
        const val TYP_SEARCH_NEARBY = 96
        const val TYP_SEARCH_TRIP = 97
        const val TYP_CURRENT_POS = 98
        const val TYP_SEARCH_MAP = 105
        const val TYP_CONTACT = 101
        const val TYP_INDOOR = 102
        const val TYP_HAILING_POINT = 8

        /**
         * returns a new Location
         *
         * @param locationString: Location as String
         * @return new Location or null
         */
        @JvmStatic
        fun createLocation(locationString: String?): Location? {
            // An empty default name makes the parsed original name the display name.
            return createLocation("", locationString)
        }

        /**
         * Get the possible mainMast. This is either the mainMast of the given location
         * or the location itself.
         * @param location The location to check.
         * @return The mainMast if present, else input.
         */
        @JvmStatic
        fun getLocationOrMast(location: Location?): Location? {
            return if ((location != null && location.mainMast != null)) location.mainMast else location
        }

        /**
         * returns a new Location
         *
         * @param defaultName: The location name to be used by default if not found on parsing string
         * @param str: The String containing location data
         * @return new Location or null
         */
        @JvmStatic
        fun createLocation(defaultName: String?, str: String?): Location? {
            // A null input returns null.
            var result: Location? = null
            if (str != null) {
                val strings = ByteArrayTools.toArray(str, "\n§")
                if (strings.size > 0) {
                    result = Location(defaultName)
                    // A remote id that is literally "null" cannot round-trip; it is read as
                    // absent.
                    if (strings[0] != null && strings[0] != "null") {
                        result.remoteId = strings[0]
                    }
                    if (strings.size > 1) {
                        result.type = strings[1].toInt()
                    }
                    // x and y are only read as a pair; a string ending after index 2 leaves both
                    // at 0. A non-numeric type, x or y throws NumberFormatException out of this
                    // method.
                    if (strings.size > 3) {
                        result.x = strings[2].toInt()
                        result.y = strings[3].toInt()
                    }
                    if (strings.size > 4 && strings[4] != null && strings[4].length != 0) {
                        result.setOriginalName(strings[4])
                    }
                    // Only a caller-supplied non-empty defaultName overrides the stored name.
                    if (result.name!!.isEmpty()) {
                        result.name = result.getOriginalName()
                    }
                    if (strings.size > 5) {
                        result.productMask = strings[5].toInt()
                    }
                    if (strings.size > 6) {
                        result.setRefine("1" == strings[6])
                    }
                    // extCont accepts both "" and "null" as absent.
                    if ((strings.size > 7) && !strings[7].isEmpty() && strings[7] != "null") {
                        result.extCont = Json.decodeFromString(ExternalContent.serializer(), strings[7])
                    }
                    try {
                        if ((strings.size > 8) && strings[8] != null && strings[8] != "null") {
                            result.poiCategory = strings[8]
                        }
                    } catch (t: Throwable) {
                    }
                    if ((strings.size > 9) && strings[9] != null && strings[9] != "null") {
                        result.iconName = strings[9]
                    }
                    if (strings.size > 10) {
                        // No lock is taken: result has not been handed to any other thread yet. If
                        // the products JSON cannot be parsed, an error is logged and no products
                        // are added.
                        result.products.addAll(try {
                            JsonParser.parseString(strings[10]).asJsonArray.map {
                                JsonProduct(it.asJsonObject)
                            }
                        } catch (e: Exception) {
                            Log.e("Location", "Error creating Products from JSON!", e)
                            mutableListOf()
                        })
                    }
                    if ((strings.size > 11) && strings[11] != null && strings[11] != "null") {
                        result.externalObjectId = strings[11]
                    }
                    if ((strings.size > 12) && strings[12] != null && strings[12] != "null") {
                        result.description = strings[12]
                    }
                    // An empty or missing index 13 falls back to the digits after "L=" in
                    // remoteId.
                    if ((strings.size > 13) && !strings[13].isEmpty()) {
                        result.stationNumber = strings[13].toInt()
                    } else {
                        result.remoteId?.let { remoteId ->
                            try {
                                // Example: "...L=123@..." gives 123. Without "L=", substring(-1)
                                // throws. If no digit follows it, parsing "" throws. Either way
                                // the exception is caught and stationNumber stays 0.
                                val s = remoteId.substring(remoteId.indexOf("L="))
                                var i = 2
                                while (i < s.length && Character.isDigit(s[i])) {
                                    i++
                                }
                                result.stationNumber = s.substring(2, i).toInt()
                            } catch (ignored: Exception) {
                                // stationNumber can't be extracted from remoteId
                            }
                        }
                    }
                    // A present but unparsable style, an unknown template name, or a missing
                    // template all leave contentStyle null.
                    if ((strings.size > 14) && !strings[14].isEmpty()) {
                        var style: ContentStyle? = null
                        try {
                            val json = JsonParser.parseString(strings[14]).asJsonObject
                            val template = getStringProperty(json, "template")

                            if (template != null) {
                                val properties = json.getAsJsonObject("properties").entrySet().associate {
                                    it.key to it.value.asString
                                }
                                style = ContentStyle(ContentStyle.Template.valueOf(template), properties)
                            }
                        } catch (ignored: Exception) {
                        }
                        result.contentStyle = style
                    }
                    if ((strings.size > 15) && strings[15] != null && strings[15] != "null" && strings[15].isNotEmpty()) {
                        result.tariff = Json.decodeFromString(Tariff.serializer(), strings[15])
                    }
                }
            }
            return result
        }
    }
}
