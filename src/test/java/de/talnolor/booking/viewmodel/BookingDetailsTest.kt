/*
 * Drives the booking view models against a local BookingServer. A booking view model places an
 * order, the order is fetched and wrapped in an OrderWrapper, and a details view model receives it
 * through setOrder and is then polled or reloaded. LiveData is kept active with observeForever and
 * read through await, where takeIf turns an unmet condition into null. Further tests present the
 * paged booking and payment lists, poll identity-card checks, and use a hand-written HTTP server
 * for elapsed time. The last test checks how ControlledRunner hands one result to a cancelled
 * caller.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import android.os.Looper
import android.text.Spannable
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import de.talnolor.booking.service.GenericOperationDto
import de.talnolor.booking.service.GeoLocation
import de.talnolor.booking.service.NextbikeOperationDto
import de.talnolor.booking.service.OrderResponseDto
import de.talnolor.booking.viewmodel.BookingDetailsViewModel.BookingState
import de.talnolor.bookingserver.BookingServer
import haf.BookingStatus
import haf.OrderWrapper
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import de.talnolor.utils.concurrency.ControlledRunner
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookingDetailsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = BookingServer(0)
    private val service = serviceAt(server.baseUrl)

    @After
    fun stop() = server.close()

    /**
     * Observes forever with an empty observer so the LiveData stays active and its derived values
     * are computed; the observer is never removed.
     */
    private fun <T> LiveData<T>.observed() = apply { observeForever {} }

    /** Orders through the program's order flow, then fetches the order as a list would hand it on. */
    private fun order(vm: BookingViewModel): OrderWrapper {
        // The order number arrives wrapped in an event; its peeked value is the id used to fetch
        // the order.
        vm.performOrderRequest()
        val id = await { vm.orderNumber.value?.peek() }
        return OrderWrapper(runBlocking { service.getOrder(id) }.get()!!)
    }

    /**
     * The context code given to the Tier view model becomes the scooter number shown later.
     */
    private fun tier(code: String) = order(TierBookingViewModel(app, service).apply { setBookingContext(code) })

    @Test
    fun tierDetailsFollowTheUsageFromReservedToPast() {
        val vm = TierBookingDetailsViewModel(app, service)
        // Attached before setOrder, so these values are active when the order arrives.
        val canStart = vm.canStartUsage.observed()
        val canEnd = vm.canEndUsage.observed()
        val price = vm.priceLabel.observed()
        val route = vm.routeLabel.observed()
        val tariff = vm.tariffText.observed()
        val scooter = vm.scooterNumberText.observed()
        val hasOperations = vm.hasOperations.observed()
        vm.setOrder(tier("T-7"))
        vm.startUpdates()

        // A reserved usage maps to BookingState.UNKNOWN, yet it can be started.
        assertEquals(BookingStatus.RESERVED, await { vm.usageState.value })
        assertEquals(BookingState.UNKNOWN, vm.bookingStateLiveData.value)
        assertTrue(await { canStart.value })
        // The start price of 100 cents gives the €1.00 unlock part of the tariff.
        assertEquals("€1.00 to unlock, then €0.19 per minute", tariff.value)
        assertEquals("Scooter no. T-7", scooter.value)

        vm.startOperation("START_USAGE", GeoLocation(50.1, 8.6))
        await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.ACTIVE } }
        await { canEnd.value?.takeIf { it } }
        assertFalse(canStart.value!!)
        vm.startOperation("END_USAGE", null)
        // Starting END_USAGE turns canEndUsage false at once, before the operation finishes.
        assertFalse("no operation can start while one runs", canEnd.value!!)

        await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.PAST } }
        assertEquals(BookingStatus.ENDED, vm.usageState.value)
        // The route label shows 1 min; the price is accepted as either €1.00 or €1.19, the unlock
        // price with or without one minute.
        assertEquals("1 min", route.value)
        assertTrue(price.value!!, price.value!!.matches(Regex("€1\\.(00|19)")))
        // an ended Tier usage allows no more operations
        await { hasOperations.value?.takeIf { !it } }
    }

    @Test
    fun taxiCancelResultReachesTheTaxiDetails() {
        // A taxi order needs only a start position.
        val order = order(TaxiBookingViewModel(app, service).apply { setStartPosition(50.1, 8.6) })
        val vm = TaxiBookingDetailsViewModel(app, service)
        val number = vm.bookingNumber.observed()
        vm.setOrder(order)
        // one usage load: the polling loop would race the operation's own reload of the operations
        vm.viewModelScope.launch { vm.updateUsage() }
        assertEquals("Booking number: ${order.businessId}", await { number.value?.takeIf { it.isNotEmpty() } })

        vm.executeOperation(GenericOperationDto("CANCEL"))
        // A successful cancel emits true through cancelEvent, and the usage turns CANCELED.
        assertTrue(await { vm.cancelEvent.value }.peek())
        await { vm.usageState.value?.takeIf { it == BookingStatus.CANCELED } }
        // a canceled booking can't be canceled again: the failure reaches the taxi details too
        vm.executeOperation(GenericOperationDto("CANCEL"))
        // The second cancel emits false.
        await { vm.cancelEvent.value?.takeIf { !it.peek() } }
    }

    @Test
    fun pedelecReturnNeedsAReturnPlaceElseNamesTheHotline() {
        // Terms must be accepted before an Emobil order can succeed.
        runBlocking { service.acceptTermsAndConditions(true, true, "stadtmobil_emobil") }
        val order = order(EmobilBookingViewModel(app, service).apply { setBookingContext("PD-1"); codeInput.value = "0421" })
        val vm = EmobilBookingDetailsViewModel(app, service)
        vm.vehicleType.observed()
        val name = vm.vehicleName.observed()
        val phone = vm.providerPhone.observed()
        val places = vm.returnPlaces.observed()
        vm.setOrder(order)
        vm.viewModelScope.launch { vm.updateUsage() }
        // Return places come as code and name pairs from the usage.
        assertEquals(listOf("PD-1" to "Station PD-1", "PD-2" to "Station PD-2"), await { places.value })
        assertEquals("Pedelec PD-1", name.value)
        vm.executeOperation(GenericOperationDto("START_USAGE"))
        await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.ACTIVE } }

        vm.endRide()
        val failed = await { vm.messages.value?.peek() }
        // Without a selected return place, ending fails with a Spannable message that contains the
        // provider's phone number.
        assertTrue(failed is Spannable && failed.contains(phone.value!!) && phone.value == "+49 711 000000")
        vm.selectedReturnPlace.value = places.value!![1]
        vm.endRide()
        // Waits for a message other than the failure; it names the vehicle and the chosen place.
        assertEquals("Pedelec PD-1 has been returned at Station PD-2.", await { vm.messages.value?.peek()?.takeIf { it != failed } }.toString())
        await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.PAST } }
    }

    @Test
    fun nextbikeDetailsReloadByOrderNumberShowTheLockCodeAndUnlock() {
        val order = order(NextbikeBookingViewModel(app, service).apply { setBookingContext("12345") })
        val vm = NextbikeBookingDetailsViewModel(app, service)
        val hasCodeLock = vm.hasCodeLock.observed()
        val code = vm.lockCode.observed()
        val label = vm.lockButtonLabel.observed()
        val tariff = vm.tariffText.observed()
        vm.setOrder(order)
        // requestDetails reloads the order by its business id, as the recorded request path shows.
        vm.requestDetails()
        // The lock code is four digits; hasCodeLock and the button label come with the same
        // reload.
        assertTrue(await { code.value }.matches(Regex("[0-9]{4}")))
        assertTrue(server.received.any { it.path == "/v1/order/${order.businessId}" })
        assertTrue(hasCodeLock.value!!)
        assertEquals("OK", label.value)
        assertEquals("First 30 min free, then €1.00 per 30 min", tariff.value)

        // UNLOCK_VEHICLE runs after START_USAGE has made the booking active, and a successful
        // unlock emits true.
        vm.executeOperation(NextbikeOperationDto("START_USAGE"))
        await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.ACTIVE } }
        vm.executeOperation(NextbikeOperationDto("UNLOCK_VEHICLE"))
        assertTrue(await { vm.unlockEvents.value }.peek())
    }

    /** Presents [flow]'s lists, reading up to the item at [index] so that the pages it needs load. */
    private fun <T : Any> present(flow: Flow<PagingData<T>>, index: Int, count: Int): List<T> {
        // Events are ignored; only the presenter's size and snapshot are read.
        val presenter = object : PagingDataPresenter<T>(Dispatchers.Main) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
        }
        // collectLatest hands each new PagingData to the presenter and cancels the collection of
        // the previous one.
        val job = CoroutineScope(Dispatchers.Main).launch { flow.collectLatest { presenter.collectFrom(it) } }
        try {
            // Waits until the item at index exists, then reads it so the presenter requests the
            // pages around it. It then waits for exactly count loaded items. The collecting job is
            // cancelled on every exit.
            await { presenter.size.takeIf { it > index } }
            presenter[index]
            return await { presenter.snapshot().items.takeIf { it.size == count } }
        } finally {
            job.cancel()
        }
    }

    @Test
    fun bookingListAndPaymentOverviewLoadPageByPage() {
        // The first Tier order is started and ended, so it is the only ENDED booking among 31.
        val first = tier("T-0")
        runBlocking {
            service.executeOperation(first.orderId!!, GenericOperationDto("START_USAGE"))
            service.executeOperation(first.orderId!!, GenericOperationDto("END_USAGE"))
        }
        (1..30).forEach { tier("T-$it") }
        val vm = BookingListViewModel(service)

        // Reading index 29 of 31 loads a first page of 30 items. It then loads page 3 of size 10,
        // whose first item is index 30. The last item is the oldest order, the ended one.
        val bookings = present(vm.requestBookingList(), 29, 31)
        assertEquals(listOf("0" to "30", "3" to "10"), server.received.filter { it.method == "GET" && it.path == "/v1/order" }.map { it.query["page"] to it.query["size"] })
        assertEquals(BookingStatus.RESERVED, bookings.first().second)
        val (order, status, price) = bookings.last()
        assertEquals(first.businessId, order.businessId)
        assertEquals(BookingStatus.ENDED, status)
        // 100 or 119 cents, the same two prices the Tier details test accepts.
        assertTrue(price.amount in listOf(100, 119))

        // The payment overview holds one pending entry for the current month, starting on its
        // first day, with the ended order's amount.
        val payment = present(vm.requestPaymentOverviewList(), 0, 1).single().overview
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), payment.period?.from)
        assertEquals("PAYMENT_PENDING", payment.paymentStatus)
        assertEquals(price.amount!!.toLong(), payment.amount)
    }

    @Test
    fun identityCheckTokenIsReusedWhileItsStatusIsPolled() {
        val vm = IdNowViewModel(app, service)
        var refused = false
        // Before terms are accepted the check is refused and the callback gets null.
        vm.checkIdentityCard(IdNowViewModel.IDENTITY_CARD_AUTO) { refused = it == null }
        await { refused.takeIf { it } }

        runBlocking { service.acceptTermsAndConditions(true, true, "stadtmobil_emobil") }
        var token: String? = null
        vm.checkIdentityCard(IdNowViewModel.IDENTITY_CARD_AUTO) { token = it }
        await { token }
        // Polls the identity-card check statuses until cancelled below.
        val polling = vm.viewModelScope.launch { vm.updateLoopCheckIdentityCards() }
        assertEquals("PENDING", await { vm.statusIdentity.replayCache.firstOrNull() })
        // The identity status is PENDING, while the driver's licence status is null.
        assertNull(vm.statusDriversLicense.replayCache.single())

        var again: String? = null
        // A third request returns the second check's token, and only two POSTs were made in all,
        // so the pending check is reused rather than created again.
        vm.checkIdentityCard(IdNowViewModel.IDENTITY_CARD_AUTO) { again = it }
        assertEquals(token, await { again })
        assertEquals(2, server.received.count { it.method == "POST" && it.path.contains("identity-card-checks") })
        await { server.received.count { it.method == "GET" && it.path.contains("identity-card-checks") }.takeIf { it >= 2 } }
        polling.cancel()
    }

    @Test
    fun elapsedTimeNeverGoesBackAndAnEndedUsageIsPast() {
        var start = Instant.now().minusSeconds(120)
        var state = "IN_USE"
        // Answers every path with a fixed operations list or with a usage whose state and start
        // time are read from the vars at each request, so the test can change them mid-poll.
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val answer = (if (exchange.requestURI.path.endsWith("/operation")) "{\"operations\":[{\"type\":\"END_USAGE\"}]}"
                else "{\"provider\":\"tier\",\"orderId\":\"o1\",\"state\":\"$state\",\"descriptor\":{\"properties\":{\"startTime\":\"$start\"}}}").toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, answer.size.toLong())
                exchange.responseBody.use { it.write(answer) }
            }
            start()
        }
        try {
            val vm = TierBookingDetailsViewModel(app, serviceAt("http://127.0.0.1:${fake.address.port}"))
            val elapsed = vm.elapsedTime.observed()
            vm.setOrder(OrderWrapper(OrderResponseDto(id = "o1")))
            vm.startUpdates()
            // A start 120 s ago gives an elapsed time beginning with 02:.
            await { elapsed.value?.takeIf { it.startsWith("02:") } }
            assertEquals(BookingState.ACTIVE, vm.bookingStateLiveData.value)

            // a later start would give a smaller elapsed time: it isn't shown
            start = Instant.now().minusSeconds(10)
            // Once the new start has reached startTime, three more seconds of looper time still
            // leave the displayed value at its 02: prefix.
            await { vm.startTime.value?.takeIf { it == start.toEpochMilli() } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue(elapsed.value!!, elapsed.value!!.startsWith("02:"))

            // An ended usage moves the state to PAST; switching the server back to IN_USE and
            // idling 30 s shows polling doesn't revive it.
            state = "USAGE_ENDED"
            await { vm.bookingStateLiveData.value?.takeIf { it == BookingState.PAST } }
            state = "IN_USE"
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            assertEquals("polling ends with the past usage", BookingState.PAST, vm.bookingStateLiveData.value)
        } finally {
            fake.stop(0)
        }
    }

    @Test
    fun aReloadCancelledByTheUpdateLoopGetsTheLoopsResult() = runBlocking {
        // gate is never completed, so the first block can end only by being cancelled.
        val runner = ControlledRunner<String>()
        val gate = CompletableDeferred<Unit>()
        // yield lets the first call start and suspend on gate before the second call arrives.
        val operationReload = async { runner.cancelPreviousThenRun { gate.await(); "operation" } }
        yield()
        // The second call cancels the first, and the first caller receives the second call's
        // result instead of a cancellation.
        val loopReload = async { runner.cancelPreviousThenRun { "loop" } }
        assertEquals("loop", operationReload.await())
        assertEquals("loop", loopReload.await())
    }
}
