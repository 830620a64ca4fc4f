/*
 * Robolectric tests that bind bookings to the booking list views and check their text, colours and
 * icons. Each test instance starts its own BookingServer on a free port and points BookingService
 * at it. Most tests place an order through a view model's order flow, may drive the usage with
 * service operations, and load the newest booking as the booking list does. They then set its
 * order, status and price on a fresh view. The payment test builds its DTOs directly and never
 * calls the server.
 */
package de.talnolor.tariff.xbook.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import de.talnolor.R
import de.talnolor.app.MainConfig
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.GenericOperationDto
import de.talnolor.booking.service.InvoiceDto
import de.talnolor.booking.service.InvoiceGroupDto
import de.talnolor.booking.service.InvoiceGroupPaymentOverviewDto
import de.talnolor.booking.service.InvoicePeriodDto
import de.talnolor.booking.viewmodel.BookingViewModel
import de.talnolor.booking.viewmodel.EmobilBookingViewModel
import de.talnolor.booking.viewmodel.TaxiBookingViewModel
import de.talnolor.booking.viewmodel.TierBookingViewModel
import de.talnolor.bookingserver.BookingServer
import java.time.Duration
import haf.BookingListRepository
import haf.BookingStatus
import haf.PaymentOverviewEntry
import haf.PriceInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookingViewsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = BookingServer(0)
    /**
     * The base URL is set first in the same initializer, so the property already names this server
     * when create() runs.
     */
    private val service = run {
        MainConfig.instance.properties.set(BookingService.BASE_URL_KEY, server.baseUrl)
        BookingService.create()
    }

    @After
    fun stop() = server.close()

    private fun BookingEntryView.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The colour of the status text, which the tests compare with colour resources.
     */
    private fun BookingEntryView.statusColor() = statusView!!.stateText.currentTextColor

    /** The server's newest order, with its status and price, as the booking list loads it. */
    private fun newestBooking() = runBlocking { BookingListRepository(service).load(0, 10) }.get()!!.items.first()

    /** Orders through the program's order flow (running the main looper and its clock until done). */
    private fun order(vm: BookingViewModel): String {
        // The order flow can take up to 15 seconds. Each pass moves the main looper's clock on by
        // 500 ms, so delayed main-thread work of the flow runs without real waiting, and the short
        // sleep leaves time to the network threads.
        val end = System.currentTimeMillis() + 15_000
        while (vm.orderNumber.value == null) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
        return vm.orderNumber.value!!.peek()
    }

    @Test
    fun anEndedOrderFromTheServerShowsProviderDatePriceAndStatus() {
        // T-1 is ordered from TIER, then started and ended, so the server prices the usage.
        val id = order(TierBookingViewModel(app, service).apply { setBookingContext("T-1"); performOrderRequest() })
        runBlocking {
            service.executeOperation(id, GenericOperationDto("START_USAGE"))
            service.executeOperation(id, GenericOperationDto("END_USAGE"))
        }
        // Destructures the newest list item into order, status and price, which are bound
        // separately below.
        val (order, status, price) = newestBooking()
        val view = BookingEntryView(app, null)
        view.order = order
        view.setPrice(price)
        view.setStatus(status)

        assertEquals("TIER", view.text(R.id.text_booking_provider))
        // The order was created just now, so its date is shown relative to today.
        assertTrue(view.text(R.id.text_booking_date), view.text(R.id.text_booking_date).startsWith("Today, "))
        // The server charges 100 plus 19 per started minute of use. Start and end fall in the same
        // second (0 s, so 100, shown as €1.00) or in adjacent seconds (1 s rounds up to one
        // minute, so 119, shown as €1.19).
        assertTrue(view.text(R.id.text_booking_price), view.text(R.id.text_booking_price).matches(Regex("€1\\.(00|19)")))
        assertEquals("Ended", view.statusView!!.stateText.text.toString())
        assertEquals(app.getColor(R.color.haf_text_dark), view.statusColor())
        assertEquals(R.drawable.prod_tier, shadowOf(view.iconView!!.drawable).createdFromResId)
    }

    @Test
    fun anECarOrderIsNamedByItsBookeeType() {
        // The server refuses e-car orders until this customer has accepted both approvals for
        // stadtmobil_emobil.
        runBlocking { service.acceptTermsAndConditions(true, true, "stadtmobil_emobil") }
        // EC-1 is a CAR in the server's fleet, and the server accepts only a four-digit PIN such
        // as 1234.
        order(EmobilBookingViewModel(app, service).apply { setBookingContext("EC-1"); codeInput.value = "1234"; performOrderRequest() })
        val view = BookingEntryView(app, null)
        view.order = newestBooking().first
        assertEquals("stadtmobil e-car", view.text(R.id.text_booking_provider))
        assertEquals(R.drawable.prod_stadtmobil_emobil, shadowOf(view.iconView!!.drawable).createdFromResId)
    }

    @Test
    fun aPaymentEntryShowsPeriodStatusInItsColourAndAmount() {
        val view = PaymentOverviewEntryView(app, null)
        // Re-binds the same view each time, so every call also checks that nothing from the
        // previous entry remains. The amount 2350 is in cents and is shown as €23.50.
        fun show(status: String, from: String = "2026-11-01", to: String = "2026-11-30") = view.apply {
            setEntry(PaymentOverviewEntry(InvoiceGroupPaymentOverviewDto(InvoicePeriodDto(from, to), status, 2350, InvoiceGroupDto(listOf(InvoiceDto("EUR"))))))
        }
        val status = view.findViewById<TextView>(R.id.text_payment_status)
        show("PAYMENT_COMPLETED")
        assertEquals("11/1/2026 - 11/30/2026", view.findViewById<TextView>(R.id.text_period).text.toString())
        assertEquals("Paid", status.text.toString())
        assertEquals(app.getColor(R.color.haf_green), status.currentTextColor)
        assertEquals("€23.50", view.findViewById<TextView>(R.id.text_price).text.toString())
        show("REFUND_REQUIRED")
        assertEquals(app.getColor(R.color.haf_red), status.currentTextColor)
        // A status the view does not know gives empty text in the dark default colour.
        show("SOMETHING_NEW")
        assertEquals("" to app.getColor(R.color.haf_text_dark), status.text.toString() to status.currentTextColor)
    }

    @Test
    fun aTaxiDetailEntryShowsTheRideAndSetErrorTheErrorStatus() {
        // A taxi order needs a start position, from which the server builds the booking context.
        order(TaxiBookingViewModel(app, service).apply { setStartPosition(50.1, 8.6); performOrderRequest() })
        val view = TaxiDetailBookingEntryView(app, null)
        view.order = newestBooking().first
        // The status is set directly here rather than taken from the server.
        view.setStatus(BookingStatus.RESERVED)
        assertEquals("Taxi ordered", view.statusView!!.stateText.text.toString())
        assertEquals("Taxi Deutschland", view.text(R.id.text_booking_provider))
        // The date stays empty until a start time is given.
        assertEquals("", view.text(R.id.text_booking_date))
        view.setStartTime("2026-11-02T12:00:00Z")
        // Noon UTC is shown in the test's local time zone, so the regex leaves the hour and any
        // suffix open.
        assertTrue(view.text(R.id.text_booking_date), view.text(R.id.text_booking_date).matches(Regex("Mon, Nov 2, 2026, \\d+:\\d\\d.*")))
        view.setPrice(PriceInfo(1200, "EUR"))
        assertEquals("Price: €12.00", view.text(R.id.text_booking_price))
        // An error replaces the provider text with the message, clears price and date, and shows a
        // red Error status with its additional text visible.
        view.setError(R.string.haf_xbook_error_general)
        assertEquals(app.getString(R.string.haf_xbook_error_general), view.text(R.id.text_booking_provider))
        assertEquals("" to "", view.text(R.id.text_booking_price) to view.text(R.id.text_booking_date))
        assertEquals("Error", view.statusView!!.stateText.text.toString())
        assertEquals(app.getColor(R.color.haf_red), view.statusColor())
        assertEquals(View.VISIBLE, view.statusView!!.additionalText.visibility)
    }
}
