/*
 * Drives the booking view models end to end against an in-process BookingServer and checks two
 * things: view-model state, and the requests the server recorded. Each test builds a view model on
 * the shared service and calls its offer or order methods. It then pumps the main looper through
 * await until a LiveData event or value appears. The last test uses a bare JDK HttpServer instead.
 * That server answers every offer request with one fixed offer and every other path with status
 * 400 and a chosen error list, which shows how error codes become error states.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import de.talnolor.booking.R
import de.talnolor.bookingserver.BookingServer
import haf.BookingErrorStage
import haf.EmobilVehicleType
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingOrderFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Port 0 lets the system pick a free port. The server must be declared before service, because
     * field initializers run in order and serviceAt needs the real baseUrl.
     */
    private val server = BookingServer(0)
    private val service = serviceAt(server.baseUrl)

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server with an empty
     * request list, and closing it here frees the port.
     */
    @After
    fun stop() = server.close()

    /**
     * Keeps pumping the main looper until the view model has posted an order number, then returns
     * it.
     */
    private fun BookingViewModel.awaitOrder() = await { orderNumber.value?.peek() }

    private fun BookingViewModel.awaitError() = await { bookingError.value?.peek() }

    /**
     * Keeps only the requests whose path matches exactly, in the order the server's list holds
     * them.
     */
    private fun sent(path: String) = server.received.filter { it.path == path }

    @Test
    fun ordersATaxiWithOptionsAndMessage() {
        val vm = TaxiBookingViewModel(app, service)
        vm.setStartPosition(50.1, 8.6)
        vm.grossraumTaxi.value = true
        vm.message.value = "At gate 3"
        vm.performOrderRequest()
        val orderId = vm.awaitOrder()

        // The booking context is fetched exactly once, even though both an offer and an order are
        // sent.
        assertEquals(1, sent("/v1/context/bookee").size)
        val offer = sent("/v1/offer").single().body
        // Raw JSON text is matched, so key order and spacing count. Only the large-taxi option is
        // set, so the second feature slot is written as null.
        assertTrue(offer, offer.contains("\"features\":[\"LARGE\",null]") && offer.contains("At gate 3"))
        // After the order, the last request is the status query for the returned order id.
        assertEquals("/v1/order/$orderId/status", server.received.last().path)
        assertEquals(false, vm.loading.value)
    }

    @Test
    fun tierOfferIsCachedShowsTariffAndFlashesTheScooter() {
        val vm = TierBookingViewModel(app, service)
        vm.setBookingContext("T-9")
        val offer = runBlocking { vm.provideServiceOffer()!! }
        // === proves the second call returned the cached object, and the count of 1 below proves
        // no second offer request was sent.
        assertTrue(offer === runBlocking { vm.provideServiceOffer() })
        assertEquals(1, sent("/v1/offer").size)
        vm.applyOffer(offer)
        assertEquals("€1.00 to unlock, then €0.19 per minute", vm.priceText.value)

        val flash = vm.flash()
        // takeIf turns false into null, so await keeps pumping until the flash job has completed.
        await { flash.isCompleted.takeIf { it } }
        // An exact body match: it fixes both the key order and the code passed to
        // setBookingContext.
        assertEquals("{\"providerId\":\"tier\",\"code\":\"T-9\"}", sent("/v1/bookee/vehicle-flash").single().body)
    }

    @Test
    fun nextbikeOfferShowsTariff() {
        val vm = NextbikeBookingViewModel(app, service)
        vm.setBookingContext("12345")
        vm.applyOffer(runBlocking { vm.provideServiceOffer()!! })
        assertEquals("First 30 min free, then €1.00 per 30 min", vm.priceText.value)
    }

    @Test
    fun ordersAPedelecWithItsFourDigitCode() {
        // Terms are accepted on the server first, so this order does not stop at the terms stage
        // that the next test runs into.
        runBlocking { service.acceptTermsAndConditions(true, true, "stadtmobil_emobil") }
        val vm = EmobilBookingViewModel(app, service)
        // Observed before the offer is applied, so its value is current when read below.
        val icon = vm.iconResource.also { it.observeForever {} }
        vm.setBookingContext("PD-1")
        vm.applyOffer(runBlocking { vm.provideServiceOffer()!! })
        assertEquals(EmobilVehicleType.TYPE_PEDELEC, vm.vehicleType.value)
        assertEquals(R.drawable.haf_ic_emobil_bike, icon.value)
        assertEquals(app.getString(R.string.haf_xbook_emobil_price_pedelec), vm.priceText.value)

        // Two digits instead of four, so the order stops with MISSING_PIN before anything is
        // ordered.
        vm.codeInput.value = "12"
        vm.performOrderRequest()
        assertEquals(BookingErrorStage.MISSING_PIN, vm.awaitError().errorStage)
        vm.codeInput.value = "0421"
        // Without clearing the cache, the offer fetched without a pin would be reused, and the
        // last offer body would not carry "0421".
        vm.clearServiceOfferCache()
        vm.performOrderRequest()
        vm.awaitOrder()
        assertTrue(sent("/v1/offer").last().body.contains("\"pin\":\"0421\""))
    }

    @Test
    fun acceptingTermsRestartsTheOrder() {
        val vm = EmobilBookingViewModel(app, service)
        vm.setBookingContext("EC-1")
        vm.codeInput.value = "1234"
        // This test's fresh server has no accepted terms, so the order must fail at the terms
        // stage.
        vm.performOrderRequest()
        val error = vm.awaitError()
        assertEquals(BookingErrorStage.MISSING_TERMS_CONDITIONS, error.errorStage)
        // Both condition codes are reported, in this order.
        assertEquals(listOf("TERMS_AND_CONDITION_NOT_ACCEPTED", "DATA_TRANSFER_NOT_ACCEPTED"), error.conditionCodes)
        assertTrue(error.conditionAgreements.all { it.contains("stadtmobil e-mobil") })

        // No second performOrderRequest call: accepting the terms is expected to restart the order
        // by itself.
        vm.performTermsAndConditionsRequest(termsAccepted = true, dataTransferAccepted = true)
        vm.awaitOrder()
    }

    @Test
    fun orderErrorsBecomeErrorStatesByTheRules() {
        var errorBody = ""
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val offer = exchange.requestURI.path == "/v1/offer"
                // Offers always succeed, so the failure always comes from a later call and carries
                // errorBody.
                val answer = (if (offer) "{\"offers\":[{\"serviceOffers\":[{\"id\":\"1\",\"signedOffer\":\"s\"}]}]}" else errorBody).toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (offer) 200 else 400, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
        // The handler reads errorBody through the closure, so setting it here changes the reply
        // for the view model built next.
        fun stateFor(vararg errors: String): BookingViewModel.BookingErrorState? {
            errorBody = "{\"errors\":[${errors.joinToString(",")}]}"
            val vm = TierBookingViewModel(app, serviceAt("http://127.0.0.1:${fake.address.port}"))
            vm.performOrderRequest()
            // Waits for loading to end instead of waiting for an error event, because some
            // failures post none.
            await { vm.loading.value?.takeIf { !it } }
            vm.errorVisible.observeForever {}
            // A failure that is no error state is shown as the plain error message.
            return vm.bookingError.value?.peek() ?: null.also { assertTrue(vm.errorVisible.value!!) }
        }
        val provider = app.getString(R.string.haf_xbook_provider_tier)
        try {
            // Age and payment failures merge into one MISSING_PROFILE_DATA state whose text names
            // the provider and both missing items.
            stateFor("{\"code\":\"AGE_VALIDATION_FAILED\"}", "{\"code\":\"PAYMENT_DATA_MISSING\"}")!!.run {
                assertEquals(BookingErrorStage.MISSING_PROFILE_DATA, errorStage)
                assertTrue(messageText.toString(), messageText.contains(provider) && messageText.contains("date of birth") && messageText.contains("payment method"))
            }
            assertEquals(BookingErrorStage.MISSING_VALIDATION, stateFor("{\"code\":\"PASSPORT_VALIDATION_FAILED\"}")!!.errorStage)
            // When the customer is blocked, only the blocked text remains, even though an age
            // failure is present too.
            stateFor("{\"code\":\"AGE_VALIDATION_FAILED\"}", "{\"code\":\"CUSTOMER_BLOCKED\"}")!!.run {
                assertEquals(app.getString(R.string.haf_xbook_error_CUSTOMER_BLOCKED), messageText.trim().toString())
            }
            // The subCode picks its own string: FAILED_TO_CALL_XBOOK with BOOKEE_LIMIT_REACHED
            // gives the limit-reached text.
            assertEquals(
                app.getString(R.string.haf_xbook_error_FAILED_TO_CALL_XBOOK_BOOKEE_LIMIT_REACHED),
                stateFor("{\"code\":\"FAILED_TO_CALL_XBOOK\",\"subCode\":\"BOOKEE_LIMIT_REACHED\"}")!!.messageText.trim().toString(),
            )
            // The result is TRY_AGAIN_LATER, with the internal message carrying the PROVIDER_DOWN
            // code and its subcode in parentheses.
            stateFor("{\"code\":\"MISSING_PROVIDER_APPROVAL\"}", "{\"code\":\"PROVIDER_DOWN\",\"subCode\":\"503\"}")!!.run {
                assertEquals(BookingErrorStage.TRY_AGAIN_LATER, errorStage)
                assertEquals(app.getString(R.string.haf_xbook_error_internal, " (PROVIDER_DOWN, 503)"), messageText.trim().toString())
            }
            // This code and subcode pair gives no error state, so the plain-message path from
            // stateFor applies.
            assertNull(stateFor("{\"code\":\"FAILED_TO_CALL_XBOOK\",\"subCode\":\"BOOKEE_NOT_AVAILABLE\"}"))
        } finally {
            // A delay of 0 stops the server at once, even if a test assertion failed.
            fake.stop(0)
        }
    }
}
