/*
 * Runs BookingService against a local BookingServer whose base URL is written into the config
 * before the service is created. The order helper fetches an offer and orders it. The tests follow
 * an order through confirmation, status, usage and operations, check paging and the skipping of
 * unknown orders, and map error bodies to BookingException. They also log offer parameters through
 * a LoggingCallback. The server records every request, which the tests read for headers, paths and
 * query parameters.
 */
package de.talnolor.booking.service

import de.talnolor.app.MainConfig
import de.talnolor.bookingserver.BookingServer
import de.talnolor.signin.SignInStandIn
import de.talnolor.utils.Result
import haf.LoggingCallback
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BookingServiceTest {
    private val server = BookingServer(0)

    /**
     * create() is called only after the base URL setting holds this server's address; both happen
     * in one initializer ahead of any test.
     */
    private val service: BookingService = run {
        MainConfig.instance.properties.set(BookingService.BASE_URL_KEY, server.baseUrl)
        BookingService.create()
    }

    @After
    fun stop() = server.close()

    /**
     * Unwraps a success, or fails the test with the whole result in the message.
     */
    private fun <T> Result<T>.data(): T = (this as? Result.Success)?.data ?: throw AssertionError("failed: $this")

    /**
     * The casts throw ClassCastException unless the result is a failure carrying a
     * BookingException.
     */
    private fun Result<*>.bookingError(): BookingService.BookingException =
        (this as Result.Failure).exception as BookingService.BookingException

    /**
     * Takes the signed offer of the first service offer of the first offer and places an order
     * with it as the only item.
     */
    private suspend fun order(dto: OfferRequestDto): Result<OrderNumberDto> {
        val signed = service.getOffer(dto).data().offers!!.first().serviceOffers!!.first().signedOffer
        return service.placeOrder(OrderRequest(orderItems = listOf(OrderItemRequestDto(signed))))
    }

    /**
     * The context code becomes the vehicle code of the resulting usage, as the first test checks.
     */
    private suspend fun tierOrder(code: String): String =
        order(TierOfferRequestDto("", OfferRequestParameters(), context = code)).data().orderNumber!!

    @Test
    fun ordersAScooterWithSignInTokenAndHeaders() = runBlocking {
        // Headers added here are sent on every later request, together with the sign-in bearer
        // token and the fixed user agent checked below.
        service.addHeader("X-App-Version", "1")
        val orderId = tierOrder("T-1")
        assertEquals(Result.Success(Unit), service.confirmOrder(orderId))
        assertEquals("ORDER_COMPLETED", service.getOrderStatus(orderId).data().status)

        val item = service.getOrder(orderId).data().items!!.single() as TierOrderItemResponseDto
        assertEquals(100L, item.offer!!.offerProperties!!.startPrice)
        val usage = service.getUsage(orderId).data()
        assertEquals("RESERVED", usage.state)
        assertEquals("T-1", (usage.descriptor!!.stateProperties as TierBookingStateProperties).vehicleCode)
        service.executeOperation(orderId, GenericOperationDto("START_USAGE")).data()
        // After START_USAGE the server offers these three operations, in this order.
        assertEquals(listOf("UNLOCK_VEHICLE", "PAUSE_USAGE", "END_USAGE"), service.getOperations(orderId).data().operations!!.map { it.type })

        val token = SignInStandIn.accessToken()
        // Every recorded request, including the offer and order calls, carries the same three
        // headers.
        server.received.forEach {
            assertEquals("Bearer $token", it.headers["authorization"])
            assertEquals("Acme Booking", it.headers["user-agent"])
            assertEquals("1", it.headers["x-app-version"])
        }
    }

    @Test
    fun listsArePagedAndUsagesOfUnknownOrdersAreSkipped() = runBlocking {
        // Three orders, each confirmed right after it is created.
        val ids = listOf("T-1", "T-2", "T-3").map { tierOrder(it).also { id -> service.confirmOrder(id) } }
        val page = service.getBookingList(1, 2).data()
        assertEquals(mapOf("page" to "1", "size" to "2"), server.received.last().query)
        // Page 1 of size 2 holds only the first order created, so the list runs newest first and
        // page 0 holds ids[2] and ids[1].
        assertEquals(listOf(ids[0]), page.items.map { it.id })
        assertEquals(3L, page.page.totalElements)
        assertEquals(3, service.getMobilityOverview(0, 5).data().items.size)

        // An unknown order id yields no usage, and the others keep the requested order.
        val usages = service.getUsagesOfBookings(listOf(ids[2], "o404", ids[1])).data().usages
        assertEquals(listOf(ids[2], ids[1]), usages.map { it.orderId() })
    }

    @Test
    fun errorBodiesBecomeBookingExceptions() = runBlocking {
        val emobil = EmobilOfferRequestDto("EC-1", EmobilRequestParameters("12"))
        // The first attempt fails because terms and data transfer aren't accepted; both codes
        // appear in the error list.
        val terms = order(emobil).bookingError()
        assertEquals("TERMS_AND_CONDITION_NOT_ACCEPTED", terms.errorCode)
        assertEquals(listOf("TERMS_AND_CONDITION_NOT_ACCEPTED", "DATA_TRANSFER_NOT_ACCEPTED"), terms.error!!.errors.map { it.code })

        assertEquals(Result.Success(Unit), service.acceptTermsAndConditions(true, true, "stadtmobil_emobil"))
        // After accepting, the order fails on the pin, named in errorDetail. The same DTO, mutated
        // and reused, succeeds once its pin is set.
        val pin = order(emobil).bookingError()
        assertEquals("FAILED_TO_CALL_XBOOK", pin.message)
        assertEquals("pin", pin.errorDetail)
        assertTrue(pin.error!!.errors.single().subCode!!.contains("ILLEGAL_PARAMETER_IN_REQUEST"))
        emobil.parameters.pin = "1234"
        assertTrue(order(emobil) is Result.Success)

        val check = IdentityCardCheckRequestDto(listOf(MobilityProviderApprovalEntryDto("tier")))
        // Other calls also take their error codes from the response body, such as the identity
        // check and confirming an unknown order.
        assertEquals("MISSING_PROVIDER_APPROVAL", service.checkIdentityCard("IDENTITY_CARD_AUTO", check).bookingError().errorCode)
        assertEquals("ORDER_NOT_FOUND", service.confirmOrder("o404").bookingError().errorCode)

        // Once the server is closed, the failure carries the IOException itself rather than a
        // BookingException.
        server.close()
        val offline = service.getOfferParameters("tier") as Result.Failure
        assertTrue(offline.exception.toString(), offline.exception is IOException)
    }

    @Test
    fun logsOfferParametersThroughTheLoggingCallback() {
        // Thread-safe lists, since the callbacks fill them while the test thread sleeps and reads
        // them.
        val requests = CopyOnWriteArrayList<String>()
        val responses = CopyOnWriteArrayList<String>()
        service.loggingCallback = object : LoggingCallback {
            override fun logRequest(timestamp: Long, id: String, url: String, body: String?, method: String, headers: Map<String, List<String>>) {
                requests.add("$id $method $url")
            }

            override fun logResponse(id: String, body: ByteArray, headers: Map<String, List<String>>) {
                responses.add("$id ${body.decodeToString()}")
            }
        }
        // The loop below waits up to ten seconds for the single BookingService log entry and all
        // four responses.
        service.logOfferParameters()
        val deadline = System.currentTimeMillis() + 10_000
        while ((ShadowLog.getLogsForTag("BookingService").isEmpty() || responses.size < 4) && System.currentTimeMillis() < deadline) Thread.sleep(50)

        val log = ShadowLog.getLogsForTag("BookingService").single().msg
        listOf("taxi_deutschland", "tier", "nextbike", "stadtmobil_emobil").forEach {
            // The log is one JSON message holding each provider's parameters under its name.
            assertTrue(log, log.contains("\"$it\":{\"parameters\":["))
        }
        assertEquals(4, requests.size)
        assertTrue(requests.toString(), requests.any { it.endsWith("GET ${server.baseUrl}/v1/offer/provider/taxi_deutschland/parameter") })
        // Every logged request id has a matching response id.
        assertEquals(requests.map { it.substringBefore(' ') }.toSet(), responses.map { it.substringBefore(' ') }.toSet())
        assertTrue(responses.all { it.contains("{\"parameters\":[") })
    }
}
