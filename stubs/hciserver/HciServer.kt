// Replacement server (stubs/): a small HCI server on 127.0.0.1 in place of the transport company's
// HCI service. It answers TripSearch, Reconstruction (tariff) and EventList, computing each answer
// from the request. Start: see README.md.
package hciserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import de.talnolor.hci.model.HCIConnection
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCIEvent
import de.talnolor.hci.model.HCIFare
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_EventList
import de.talnolor.hci.model.HCIServiceRequest_Reconstruction
import de.talnolor.hci.model.HCIServiceRequest_TripSearch
import de.talnolor.hci.model.HCIServiceResultFrame
import de.talnolor.hci.model.HCIServiceResult_EventList
import de.talnolor.hci.model.HCIServiceResult_Reconstruction
import de.talnolor.hci.model.HCIServiceResult_TripSearch
import de.talnolor.hci.model.HCIStop
import de.talnolor.hci.model.HCITariffResult
import haf.HciParser
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Serves HCI on 127.0.0.1:[port] (0 picks a free port) until [close]. */
class HciServer(port: Int) : AutoCloseable {

    private val parser = HciParser()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    /** The value for the setting HCI_URL. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/gate"

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            val request = InputStreamReader(exchange.requestBody, Charsets.UTF_8).use { parser.fromJson(it, HCIRequest::class.java) }
            200 to parser.toJson(HCIResult(request.svcReqL.map(::serve)))
        } catch (e: Exception) {
            400 to "not an HCI request: ${e.message}"
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun serve(frame: HCIServiceRequestFrame): HCIServiceResultFrame = try {
        val res = when (val req = frame.req) {
            is HCIServiceRequest_TripSearch -> tripSearch(req)
            is HCIServiceRequest_Reconstruction -> HCIServiceResult_Reconstruction(listOf(reconstruct(req.ctxRecon)))
            is HCIServiceRequest_EventList -> events(req)
            else -> null
        }
        if (res == null) HCIServiceResultFrame(frame.meth, "METHOD_NA", "method not served")
        else HCIServiceResultFrame(frame.meth, "OK", null, res)
    } catch (e: RuntimeException) {
        HCIServiceResultFrame(frame.meth, "PARAMETER", e.message)
    }

    /** numF connections (3 if not given), 15 minutes apart, the first at outDate/outTime (else now). */
    private fun tripSearch(req: HCIServiceRequest_TripSearch): HCIServiceResult_TripSearch {
        val dep = req.depLocL.firstOrNull() ?: throw IllegalArgumentException("no departure location")
        val arr = req.arrLocL.firstOrNull() ?: throw IllegalArgumentException("no arrival location")
        val first = LocalDateTime.of(
            req.outDate?.let { LocalDate.parse(it, DATE) } ?: LocalDate.now(),
            req.outTime?.let { LocalTime.parse(it, TIME) } ?: LocalTime.now().withNano(0)
        )
        // The departures are spaced exactly 15 minutes apart and do not depend on any timetable,
        // unlike the connections a real HCI trip search returns.
        return HCIServiceResult_TripSearch(List(req.numF ?: 3) { connection(dep, arr, first.plusMinutes(15L * it)) })
    }

    /** The key holds the stops and the departure, so the connection is computed again from it. */
    private fun reconstruct(key: String?): HCIConnection {
        val parts = key?.split(KEY_SEPARATOR)
        require(parts != null && parts.size == 8 && parts[0] == "T") { "invalid reconstruction key: $key" }
        return connection(
            HCILocation(parts[1], HCICoord(parts[2].toInt(), parts[3].toInt())),
            HCILocation(parts[4], HCICoord(parts[5].toInt(), parts[6].toInt())),
            LocalDateTime.parse(parts[7], KEY_TIME)
        )
    }

    /** Travel at 25 km/h plus 5 minutes; the fare grows with each started kilometre. */
    private fun connection(dep: HCILocation, arr: HCILocation, departure: LocalDateTime): HCIConnection {
        val from = dep.crd ?: throw IllegalArgumentException("departure location without coordinates")
        val to = arr.crd ?: throw IllegalArgumentException("arrival location without coordinates")
        val km = distanceKm(from, to)
        // Journey time comes only from the straight-line distance: 5 minutes plus the time needed
        // at 25 km/h, rounded up. For example, 10 km gives 5 + 24 = 29 minutes. The transport
        // company's HCI service takes its times from timetables instead.
        val minutes = 5 + ceil(km * 60 / 25).toLong()
        val key = listOf("T", dep.name.orEmpty(), from.x, from.y, arr.name.orEmpty(), to.x, to.y, departure.format(KEY_TIME))
            .joinToString(KEY_SEPARATOR) { it.toString().replace(KEY_SEPARATOR, "/") }
        val adult = 170 + 20 * ceil(km).toInt()
        val tariff = HCITariffResult(listOf(HCIFare("Single ticket", adult, "EUR"), HCIFare("Child ticket", (adult / 2 + 5) / 10 * 10, "EUR")))
        return HCIConnection(
            departure.format(DATE), HCIStop(dep, departure.format(TIME)), HCIStop(arr, departure.plusMinutes(minutes).format(TIME)),
            "%02d%02d00".format(minutes / 60, minutes % 60), key, tariff
        )
    }

    /** The scheduled events that take place on the weekday of the requested date. */
    private fun events(req: HCIServiceRequest_EventList): HCIServiceResult_EventList {
        val date = LocalDate.parse(req.date ?: throw IllegalArgumentException("no date"), DATE)
        return HCIServiceResult_EventList(SCHEDULE.filter { date.dayOfWeek in it.days && (req.cat == null || req.cat == it.cat) }
            .map { HCIEvent("${it.cat}-${req.date}-${it.time}", it.name, it.cat, req.date, it.time, it.place, it.desc) })
    }

    private class Recurring(val cat: String, val name: String, val days: Set<DayOfWeek>, val time: String, val place: HCILocation, val desc: String)

    companion object {
        private val DATE = DateTimeFormatter.ofPattern("yyyyMMdd")
        private val TIME = DateTimeFormatter.ofPattern("HHmmss")
        private val KEY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm")
        private const val KEY_SEPARATOR = "|"

        /** The events the server knows, each on its weekdays. */
        private val SCHEDULE = listOf(
            Recurring("MARKET", "Weekly market", setOf(DayOfWeek.WEDNESDAY, DayOfWeek.SATURDAY), "080000",
                HCILocation("Market square", HCICoord(13404954, 52520008)), "Fruit, vegetables and bread from the farms around the town."),
            Recurring("SPORT", "Home match", setOf(DayOfWeek.SATURDAY), "153000",
                HCILocation("Stadium", HCICoord(13239203, 52514727)), "The town's football club plays at home."),
            Recurring("CONCERT", "Organ concert", setOf(DayOfWeek.SUNDAY), "170000",
                HCILocation("Cathedral", HCICoord(13401078, 52519097)), "An hour of organ music; admission is free.")
        )

        private fun distanceKm(a: HCICoord, b: HCICoord): Double {
            val lat1 = Math.toRadians(a.y / 1e6)
            val lat2 = Math.toRadians(b.y / 1e6)
            val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(Math.toRadians((b.x - a.x) / 1e6) / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(h))
        }

        /** Serves until the process ends: args[0] is the port (8091 if not given). */
        @JvmStatic
        fun main(args: Array<String>) {
            println("HCI server at " + HciServer(args.firstOrNull()?.toInt() ?: 8091).url)
        }
    }
}
