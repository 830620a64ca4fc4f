// Stub booking server: a small stand-in for the booking REST API that BookingService calls.
// In memory, on 127.0.0.1; every answer is computed from the requests and the state they built.
package de.talnolor.bookingserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Serves the booking API on 127.0.0.1:[port] (0 picks a free port, see [port] after start).
 *
 * @param approvalRequired providers whose orders need the customer's approvals (terms and data transfer) first
 * @param fleet e-car/pedelec codes of stadtmobil_emobil and their bookee type (CAR or BIKE)
 * @param tariffs each provider's offer parameters; offers are priced from them
 * @param hotlines each provider's support phone number, named in its orders
 */
class BookingServer(
    port: Int,
    private val approvalRequired: Set<String> = setOf("stadtmobil_emobil"),
    private val fleet: Map<String, String> = mapOf("EC-1" to "CAR", "PD-1" to "BIKE", "PD-2" to "BIKE"),
    private val tariffs: Map<String, Map<String, Int>> = DEFAULT_TARIFFS,
    private val hotlines: Map<String, String> = mapOf("stadtmobil_emobil" to "+49 711 000000"),
) : AutoCloseable {

    /** One request as it arrived: method, path, query and headers (names in lower case). */
    class Received(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String)

    val received = CopyOnWriteArrayList<Received>()

    private class HttpError(val status: Int, val code: String, val subCode: String? = null, val detail: String? = null, val more: List<String> = emptyList()) : Exception(code)

    private class Order(
        val id: String, val customer: String, val businessId: String, val provider: String, val context: String,
        val offer: JsonObject, val created: Instant,
    ) {
        var status = ORDER_VALID
        var errors: List<JsonElement>? = null
        var usage: Usage? = null
    }

    private class Usage(val order: Order, val created: Instant) {
        var state = "RESERVED"
        var stateTimestamp: Instant = created
        var started: Instant? = null
        var ended: Instant? = null
        var price: Int? = null
        var returnPlace: String? = null
        val operations = mutableListOf<JsonObject>()
    }

    private class Approval(var bookeeGtc: String? = null, var providerGtc: String? = null)

    private val secret = UUID.randomUUID().toString().toByteArray()
    private val contexts = HashMap<String, JsonObject>()
    private val approvals = HashMap<Pair<String, String>, Approval>()
    private val orders = mutableListOf<Order>()
    private val identityChecks = HashMap<String, MutableList<JsonObject>>()
    private var offerCount = 0

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        start()
    }

    val port: Int get() = server.address.port

    val baseUrl: String get() = "http://127.0.0.1:$port"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val path = exchange.requestURI.path.trimEnd('/')
        received.add(Received(exchange.requestMethod, path, query, headers, body))
        val (status, answer) = try {
            val customer = headers["authorization"]?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() && headers["authorization"]!!.startsWith("Bearer ") }
                ?: throw HttpError(401, "UNAUTHORIZED")
            val json = if (body.isBlank()) JsonObject(emptyMap()) else try {
                Json.parseToJsonElement(body).jsonObject
            } catch (e: IllegalArgumentException) {
                throw HttpError(400, ILLEGAL_PARAMETER, detail = "body is no JSON object")
            }
            synchronized(this) { route(exchange.requestMethod, path.split('/').drop(1), query, json, customer) }
        } catch (e: HttpError) {
            e.status to obj("errors" to listOf(obj("code" to e.code, "subCode" to e.subCode, "detail" to e.detail, "message" to e.detail)) + e.more.map { obj("code" to it) })
        }
        val bytes = answer?.toString()?.toByteArray()
        if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun route(method: String, segments: List<String>, query: Map<String, String>, body: JsonObject, customer: String): Pair<Int, JsonElement?> {
        fun page(items: List<JsonElement>): Pair<Int, JsonElement> {
            val number = query["page"]?.toIntOrNull() ?: 0
            val size = query["size"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
            return 200 to obj(
                "page" to obj("number" to number, "size" to size, "totalElements" to items.size, "totalPages" to (items.size + size - 1) / size),
                "items" to items.drop(number * size).take(size),
            )
        }
        val mine = orders.filter { it.customer == customer }
        return when {
            method == "POST" && segments == listOf("v1", "context", "bookee") -> 200 to createContext(body)
            method == "POST" && segments == listOf("v1", "offer") -> 200 to offer(body)
            method == "GET" && segments.size == 5 && segments[1] == "offer" && segments[2] == "provider" && segments[4] == "parameter" -> 200 to parameters(segments[3])
            method == "POST" && segments == listOf("v1", "order") -> 200 to placeOrder(body, customer)
            method == "GET" && segments == listOf("v1", "order") -> page(mine.reversed().map { orderJson(it) })
            segments.size >= 3 && segments[1] == "order" -> {
                // an order is named by its id or by its business id (the order number the customer sees)
                val order = mine.find { it.id == segments[2] || it.businessId == segments[2] } ?: throw HttpError(404, "ORDER_NOT_FOUND", detail = segments[2])
                when {
                    method == "GET" && segments.size == 3 -> 200 to orderJson(order)
                    method == "GET" && segments.getOrNull(3) == "status" -> 200 to obj("status" to order.status, "errors" to order.errors)
                    method == "POST" && segments.getOrNull(3) == "confirm" -> { confirm(order); 204 to null }
                    else -> throw HttpError(404, "NOT_FOUND")
                }
            }
            method == "GET" && segments == listOf("v1", "usage", "mobility-overview") -> page(mine.reversed().mapNotNull { it.usage?.let(::usageJson) })
            segments.size >= 3 && segments[1] == "usage" -> {
                val usage = mine.find { it.id == segments[2] }?.usage ?: throw HttpError(404, "USAGE_NOT_FOUND", detail = segments[2])
                when {
                    method == "GET" && segments.size == 3 -> 200 to usageJson(usage)
                    method == "GET" && segments.size == 4 && segments[3] == "operation" -> 200 to obj("operations" to available(usage).map { obj("type" to it) })
                    method == "POST" && segments.size == 4 && segments[3] == "operation" -> 200 to operate(usage, body)
                    method == "GET" && segments.size == 5 && segments[3] == "operation" ->
                        200 to (usage.operations.find { it.string("id") == segments[4] } ?: throw HttpError(404, "OPERATION_NOT_FOUND", detail = segments[4]))
                    else -> throw HttpError(404, "NOT_FOUND")
                }
            }
            method == "GET" && segments == listOf("v1", "invoice", "payment-overview") -> page(paymentOverview(mine))
            method == "GET" && segments.size == 6 && segments[1] == "invoice" && segments[3] == "provider" && segments[5] == "url" -> {
                mine.find { it.provider == segments[2] && it.usage?.price != null && invoiceId(it) == segments[4] } ?: throw HttpError(404, "INVOICE_NOT_FOUND", detail = segments[4])
                200 to obj("invoiceDownloadUrl" to "$baseUrl/v1/invoice/${segments[2]}/provider/${segments[4]}/pdf")
            }
            method == "POST" && segments == listOf("v1", "customer", "mobility-provider-approval") -> 200 to approve(body, customer)
            method == "POST" && segments.size == 4 && segments[2] == "identity-card-checks" -> 200 to checkIdentityCard(segments[3], body, customer)
            method == "GET" && segments == listOf("v1", "customer", "identity-card-checks") ->
                identityChecks[customer].orEmpty().let { 200 to obj("items" to it, "totalCount" to it.size) }
            method == "POST" && segments == listOf("v1", "bookee", "vehicle-flash") -> {
                val provider = body.string("providerId") ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "providerId missing")
                body.string("code")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "code missing")
                if (provider !in tariffs) throw HttpError(404, "PROVIDER_UNKNOWN", detail = provider)
                204 to null
            }
            else -> throw HttpError(404, "NOT_FOUND", detail = "$method /${segments.joinToString("/")}")
        }
    }

    private fun createContext(body: JsonObject): JsonElement {
        val parameters = body["parameters"] as? JsonObject ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "parameters missing")
        val product = parameters.string("productName")?.takeIf { it in tariffs } ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "unknown productName")
        val start = parameters["startPosition"] as? JsonObject ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "startPosition missing")
        val id = "$product:${start.string("lat")},${start.string("lng")}:${contexts.size + 1}"
        contexts[id] = parameters
        return obj("bookingContext" to id)
    }

    private fun parameters(provider: String): JsonElement {
        val tariff = tariffs[provider] ?: throw HttpError(404, "PROVIDER_UNKNOWN", detail = provider)
        return obj("parameters" to tariff.map { (key, value) -> obj("key" to key, "name" to key, "type" to "INTEGER", "required" to false, "default" to value.toString()) })
    }

    /** Prices the request from its provider's tariff, and signs it so that an order can name it. */
    private fun offer(body: JsonObject): JsonElement {
        val provider = body.string("providerId") ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "providerId missing")
        val tariff = tariffs[provider] ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "unknown provider $provider")
        val context = body.string("context").orEmpty()
        val request = (body["parameters"] ?: body["properties"]) as? JsonObject ?: JsonObject(emptyMap())
        val properties = LinkedHashMap<String, Any?>(tariff.mapValues { it.value.toString() })
        val price = when (provider) {
            "taxi_deutschland" -> {
                if (context !in contexts) throw HttpError(400, ILLEGAL_PARAMETER, detail = "unknown booking context")
                val features = (request["features"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
                properties["features"] = features.joinToString(",")
                tariff.getValue("baseFare") + features.sumOf { tariff["surcharge$it"] ?: 0 }
            }
            "stadtmobil_emobil" -> {
                val type = fleet[context] ?: throw HttpError(404, FAILED_TO_CALL_XBOOK, subCode = "BOOKEE_NOT_AVAILABLE", detail = context)
                properties["bookeeType"] = type
                tariff.getValue(if (type == "CAR") "carHourPrice" else "bikeHourPrice")
            }
            else -> {
                if (context.isBlank()) throw HttpError(400, ILLEGAL_PARAMETER, detail = "vehicle code missing")
                tariff["rentalStartPrice"] ?: tariff.getValue("rentalRunningPrice")
            }
        }
        val offerId = "offer-${++offerCount}"
        val signed = obj("id" to offerId, "provider" to provider, "context" to context, "price" to price, "currency" to CURRENCY, "request" to request)
        val payload = Base64.getUrlEncoder().encodeToString(signed.toString().toByteArray())
        val serviceOffer = obj(
            "id" to offerId,
            "signedOffer" to "$payload.${sign(payload)}",
            "properties" to (properties + ("currency" to CURRENCY)).map { (k, v) -> obj("key" to k, "value" to v) },
        )
        return obj(
            "id" to "response-$offerCount",
            "expires" to Instant.now().plusSeconds(600).toString(),
            "offers" to listOf(obj("id" to offerId, "price" to price, "estimatedPrice" to (provider == "taxi_deutschland"), "currency" to CURRENCY, "serviceOffers" to listOf(serviceOffer))),
        )
    }

    private fun placeOrder(body: JsonObject, customer: String): JsonElement {
        val signed = ((body["orderItems"] as? JsonArray)?.firstOrNull() as? JsonObject)?.string("signedOffer")
            ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "orderItems missing")
        val payload = signed.substringBefore('.')
        if (!MessageDigest.isEqual(sign(payload).toByteArray(), signed.substringAfter('.', "").toByteArray())) {
            throw HttpError(400, ILLEGAL_PARAMETER, detail = "offer signature invalid")
        }
        val offer = Json.parseToJsonElement(Base64.getUrlDecoder().decode(payload).decodeToString()).jsonObject
        val provider = offer.string("provider")!!
        if (provider in approvalRequired) {
            val approval = approvals[customer to provider]
            val missing = listOfNotNull(
                TERMS_NOT_ACCEPTED.takeIf { approval?.bookeeGtc == null },
                DATA_TRANSFER_NOT_ACCEPTED.takeIf { approval?.providerGtc == null },
            )
            if (missing.isNotEmpty()) throw HttpError(403, missing.first(), more = missing.drop(1))
        }
        if (provider == "stadtmobil_emobil") {
            val pin = (offer["request"] as? JsonObject)?.string("pin")
            if (pin == null || !pin.matches(Regex("[0-9]{4}"))) {
                val orderError = obj("code" to ILLEGAL_PARAMETER, "message" to "the pin must have 4 digits")
                throw HttpError(400, FAILED_TO_CALL_XBOOK, subCode = orderError.toString(), detail = "pin")
            }
        }
        val order = Order("o${orders.size + 1}", customer, "B-%06d".format(orders.size + 1), provider, offer.string("context")!!, offer, Instant.now())
        orders.add(order)
        return obj("orderNumber" to order.id)
    }

    /** A vehicle can be in one usage at a time; a second confirm of it fails the order. */
    private fun confirm(order: Order) {
        if (order.status != ORDER_VALID) return
        val busy = order.provider != "taxi_deutschland" && orders.any {
            it !== order && it.provider == order.provider && it.context == order.context && it.usage?.let { u -> u.ended == null && u.state != "CANCELED" } == true
        }
        if (busy) {
            order.status = "ORDER_FAILED"
            order.errors = listOf(obj("code" to FAILED_TO_CALL_XBOOK, "subCode" to "BOOKEE_NOT_AVAILABLE"))
        } else {
            order.status = "ORDER_COMPLETED"
            order.usage = Usage(order, Instant.now())
        }
    }

    private fun orderJson(order: Order): JsonElement {
        val request = order.offer["request"] as? JsonObject ?: JsonObject(emptyMap())
        val tariff = tariffs.getValue(order.provider)
        val offerProperties: Map<String, Any?> = when (order.provider) {
            "tier" -> mapOf("startPrice" to tariff["rentalStartPrice"], "runningPrice" to tariff["rentalRunningPricePerMinute"], "currency" to CURRENCY)
            "nextbike" -> mapOf(
                "lockTypes" to listOf(if (order.context.first().isDigit()) "analog_code_lock" else "frame_lock"),
                "freeTimeInSec" to tariff["rentalFreeTimeInSec"], "runningPrice" to tariff["rentalRunningPrice"],
                "runningIntervalInSec" to tariff["rentalRunningIntervalInSec"],
            )
            "stadtmobil_emobil" -> mapOf("bookeeType" to fleet[order.context], "vehicleType" to fleet[order.context], "stationName" to "Station ${order.context}")
            else -> emptyMap()
        }
        val start = contexts[order.context]?.get("startPosition") as? JsonObject
        val requestProperties: Map<String, Any?> = if (order.provider == "taxi_deutschland") mapOf("origin" to start) else request
        return obj(
            "id" to order.id, "businessId" to order.businessId, "provider" to order.provider, "status" to order.status,
            "dateTime" to order.created.toString(),
            "items" to listOf(obj(
                "offer" to obj(
                    "id" to order.offer.string("id"), "context" to order.context, "provider" to order.provider, "price" to order.offer["price"],
                    "currency" to CURRENCY, "estimatedPrice" to (order.provider == "taxi_deutschland"),
                    "offerProperties" to offerProperties, "requestProperties" to requestProperties,
                ),
                "bookingInformation" to obj("bookingId" to order.businessId, "properties" to mapOf("providerContact" to hotlines[order.provider]?.let { mapOf("supportHotline" to it) })),
            )),
        )
    }

    /** The operations that the usage's state allows. */
    private fun available(usage: Usage): List<String> = when (usage.state) {
        "RESERVED" -> listOf("START_USAGE", "CANCEL")
        "IN_USE" -> if (usage.order.provider == "taxi_deutschland") listOf("END_USAGE") else listOf("UNLOCK_VEHICLE", "PAUSE_USAGE", "END_USAGE")
        "PAUSED" -> listOf("RESUME_USAGE", "END_USAGE")
        "USAGE_ENDED_AND_PRICE_AVAILABLE" -> if (usage.order.provider == "nextbike") listOf("REOPEN") else emptyList()
        else -> emptyList()
    }

    private fun operate(usage: Usage, body: JsonObject): JsonElement {
        val type = body.string("operation") ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "operation missing")
        if (type !in available(usage)) throw HttpError(409, ILLEGAL_PARAMETER, detail = "$type not allowed in ${usage.state}")
        val now = Instant.now()
        when (type) {
            "START_USAGE", "RESUME_USAGE" -> { usage.state = "IN_USE"; if (usage.started == null) usage.started = now }
            "PAUSE_USAGE" -> usage.state = "PAUSED"
            "CANCEL" -> usage.state = "CANCELED"
            "REOPEN" -> { usage.state = "IN_USE"; usage.ended = null; usage.price = null }
            "END_USAGE" -> {
                // a pedelec goes back to a station of its type
                val place = (body["parameters"] as? JsonObject)?.string("returnPlaceId")
                if (fleet[usage.order.context] == "BIKE" && returnPlaces(usage.order).none { it.first == place }) {
                    throw HttpError(400, FAILED_TO_CALL_XBOOK, detail = "LOCATION_NOT_ACCEPTABLE_FOR_BOOKEE")
                }
                usage.state = "USAGE_ENDED_AND_PRICE_AVAILABLE"
                usage.returnPlace = place
                usage.ended = now
                usage.price = price(usage, now)
            }
        }
        if (type != "UNLOCK_VEHICLE") usage.stateTimestamp = now
        val id = "op-${usage.operations.size + 1}"
        usage.operations.add(obj("id" to id, "type" to type, "status" to "SUCCESS", "parameters" to body["parameters"]))
        return obj("operationId" to id)
    }

    /** The offer's price, plus each started running unit (a minute, or the provider's interval after the free time). */
    private fun price(usage: Usage, end: Instant): Int {
        val tariff = tariffs.getValue(usage.order.provider)
        val base = (usage.order.offer["price"] as JsonPrimitive).content.toInt()
        val seconds = usage.started?.let { end.epochSecond - it.epochSecond } ?: 0
        return when (usage.order.provider) {
            "tier" -> base + ((seconds + 59) / 60).toInt() * tariff.getValue("rentalRunningPricePerMinute")
            "nextbike" -> {
                val charged = seconds - tariff.getValue("rentalFreeTimeInSec")
                val interval = tariff.getValue("rentalRunningIntervalInSec")
                if (charged <= 0) 0 else ((charged + interval - 1) / interval).toInt() * tariff.getValue("rentalRunningPrice")
            }
            "stadtmobil_emobil" -> base * maxOf(1, ((seconds + 3599) / 3600).toInt())
            else -> base
        }
    }

    private fun usageJson(usage: Usage): JsonElement {
        val order = usage.order
        val state: Map<String, Any?> = when (order.provider) {
            "nextbike" -> mapOf(
                "vehicleCode" to order.context, "vehicle" to "Bike ${order.context}",
                "lockCode" to sign(order.id).filter { it.isDigit() }.padEnd(4, '0').take(4),
                "lockStatus" to if (usage.state == "IN_USE") "OPEN" else "CLOSED", "canUnlock" to (usage.state == "IN_USE"),
            )
            "stadtmobil_emobil" -> mapOf("locationName" to (returnPlaces(order).find { it.first == usage.returnPlace }?.second ?: "Station ${order.context}"), "boxName" to "Box ${order.context}", "boxNumber" to order.context.filter { it.isDigit() }.toIntOrNull(),
                "returnPlaces" to returnPlaces(order).map { obj("id" to it.first, "name" to it.second) },
            )
            else -> mapOf("vehicleCode" to order.context)
        }
        return obj(
            "provider" to order.provider, "orderId" to order.id, "bookingId" to order.businessId,
            "customerUid" to sign(order.customer).take(12), "createdAt" to usage.created.toString(),
            "title" to order.context.takeIf { order.provider != "taxi_deutschland" },
            "state" to usage.state, "stateTimestamp" to usage.stateTimestamp.toString(),
            "operations" to usage.operations,
            "descriptor" to obj(
                "properties" to obj("startTime" to usage.started?.toString(), "endTime" to usage.ended?.toString()),
                "price" to usage.price?.let { obj("amount" to it, "currency" to CURRENCY) },
                "stateProperties" to state,
            ),
        )
    }

    /** The stations of the fleet's vehicles of the order's type, as id and name. */
    private fun returnPlaces(order: Order) = fleet.filter { it.value == fleet[order.context] }.keys.map { it to "Station $it" }

    private fun invoiceId(order: Order) = "inv-${order.id}"

    /** One entry per month of ended, priced usages; the current month is still open. */
    private fun paymentOverview(mine: List<Order>): List<JsonElement> =
        mine.filter { it.usage?.price != null }.groupBy { YearMonth.from(it.usage!!.ended!!.atZone(ZoneOffset.UTC)) }.entries
            .sortedByDescending { it.key }.map { (month, group) ->
                obj(
                    "period" to obj("from" to month.atDay(1).toString(), "to" to month.atEndOfMonth().toString()),
                    "paymentStatus" to if (month < YearMonth.now(ZoneOffset.UTC)) "PAYMENT_COMPLETED" else "PAYMENT_PENDING",
                    "amount" to group.sumOf { it.usage!!.price!! },
                    "invoiceGroup" to obj("id" to "group-$month", "invoices" to group.map {
                        obj("id" to invoiceId(it), "provider" to it.provider, "amount" to it.usage!!.price, "currency" to CURRENCY)
                    }),
                )
            }

    private fun approve(body: JsonObject, customer: String): JsonElement {
        val provider = (body["mobilityProviderApprovalEntries"] as? JsonObject)?.string("providerId")
            ?: throw HttpError(400, ILLEGAL_PARAMETER, detail = "providerId missing")
        val approval = approvals.getOrPut(customer to provider) { Approval() }
        body.string("bookeeGtc")?.let { approval.bookeeGtc = it }
        body.string("providerGtc")?.let { approval.providerGtc = it }
        return obj("providerId" to provider, "bookeeGtc" to approval.bookeeGtc, "providerGtc" to approval.providerGtc)
    }

    private fun checkIdentityCard(type: String, body: JsonObject, customer: String): JsonElement {
        if (type != "DRIVERS_LICENSE_AUTO" && type != "IDENTITY_CARD_AUTO") throw HttpError(400, ILLEGAL_PARAMETER, detail = type)
        val providers = (body["mobilityProviders"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonObject)?.string("providerId") }
        providers.firstOrNull { (customer to it) !in approvals }?.let { throw HttpError(403, "MISSING_PROVIDER_APPROVAL", detail = it) }
        val check = obj(
            "token" to UUID.randomUUID().toString(), "status" to "PENDING", "date" to Instant.now().toString(),
            "isDriversLicense" to (type == "DRIVERS_LICENSE_AUTO"), "isIdentityCard" to (type == "IDENTITY_CARD_AUTO"),
        )
        identityChecks.getOrPut(customer) { mutableListOf() }.add(check)
        return check
    }

    private fun sign(text: String): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(secret, "HmacSHA256"))
        Base64.getUrlEncoder().withoutPadding().encodeToString(doFinal(text.toByteArray()))
    }

    companion object {
        const val CURRENCY = "EUR"
        const val ORDER_VALID = "ORDER_VALID"
        const val ILLEGAL_PARAMETER = "ILLEGAL_PARAMETER_IN_REQUEST"
        const val FAILED_TO_CALL_XBOOK = "FAILED_TO_CALL_XBOOK"
        const val TERMS_NOT_ACCEPTED = "TERMS_AND_CONDITION_NOT_ACCEPTED"
        const val DATA_TRANSFER_NOT_ACCEPTED = "DATA_TRANSFER_NOT_ACCEPTED"

        /** Prices in cents, times in seconds. */
        val DEFAULT_TARIFFS = mapOf(
            "taxi_deutschland" to mapOf("baseFare" to 1200, "surchargeLARGE" to 500, "surchargeECO" to 200),
            "tier" to mapOf("rentalStartPrice" to 100, "rentalRunningPricePerMinute" to 19),
            "nextbike" to mapOf("rentalFreeTimeInSec" to 1800, "rentalRunningPrice" to 100, "rentalRunningIntervalInSec" to 1800),
            "stadtmobil_emobil" to mapOf("carHourPrice" to 500, "bikeHourPrice" to 200),
        )

        private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

        private fun json(value: Any?): JsonElement = when (value) {
            null -> JsonNull
            is JsonElement -> value
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to json(it.value) })
            is List<*> -> JsonArray(value.map(::json))
            else -> JsonPrimitive(value.toString())
        }

        private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = json(mapOf(*pairs)) as JsonObject
    }
}

/** Starts the server on 127.0.0.1 with the port given (default 8095) until the process is stopped. */
fun main(args: Array<String>) {
    val server = BookingServer(args.firstOrNull()?.toInt() ?: 8095)
    println("Booking server on ${server.baseUrl}")
}
