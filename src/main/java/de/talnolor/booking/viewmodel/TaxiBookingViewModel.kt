/*
 * Orders a taxi by running the inherited order flow only once a booking context is known. The
 * context comes from setBookingContext or is requested from the service for the position given to
 * setStartPosition. The offer request built for the order combines that context with the date set
 * via setIso8601DateTime, the message text and the large/eco flags. The setters therefore have to
 * be called before orderFlow runs: without a start position or an existing context, the order
 * stops with an error.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import de.talnolor.booking.R
import de.talnolor.booking.service.BookeeContextParametersDto
import de.talnolor.booking.service.BookeeContextRequestDto
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.Feature
import de.talnolor.booking.service.GeoLocationDto
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.TaxiOfferRequestDto
import de.talnolor.booking.service.TaxiOfferRequestParameters
import de.talnolor.utils.Result

open class TaxiBookingViewModel(
    application: Application,
    service: BookingService,
) : BookingViewModel(application, service) {

    val grossraumTaxi = MutableLiveData(false)
    val umweltTaxi = MutableLiveData(false)
    val message = MutableLiveData("")

    private var iso8601DateTime: String? = null
    private var bookingContext: String? = null
    private var startPosition: GeoLocationDto? = null

    override suspend fun orderFlow() {
        // Any error has already been reported inside provideBookingContext, so the flow just ends
        // here without calling the base order flow.
        if (!provideBookingContext()) {
            return
        }
        super.orderFlow()
    }

    // Requests a booking context for the start position unless one is already set.
    private suspend fun provideBookingContext(): Boolean {
        // A context supplied through setBookingContext or fetched earlier is reused, so no service
        // request is made.
        if (bookingContext != null) {
            return true
        }
        startPosition?.let { start ->
            val request = BookeeContextRequestDto(
                parameters = BookeeContextParametersDto(
                    productName = "taxi_deutschland",
                    startPosition = start,
                ),
            )
            // On failure bookingContext stays null, which makes the method return false below.
            when (val result = service.createBookeeContext(request)) {
                is Result.Success -> bookingContext = result.data.bookingContext
                is Result.Failure -> handleError(result)
            }
        } ?: run {
            // Without a start position no request can be built, so this is reported as an invalid
            // booking context.
            val errorMessage = appContext.getString(R.string.haf_xbook_error_invalid_bookingcontext)
            handleError(errorMessage)
        }
        return bookingContext != null
    }

    override val offerRequestDto: OfferRequestDto
        get() {
            // The request falls back to an empty context string when none is set.
            val bookingContext = bookingContext ?: ""
            val orderDate = iso8601DateTime
            val message = message.value ?: ""
            // takeIf gives null for a flag that is not true, so the list always has two entries.
            // For example, with only the eco flag set it is [null, ECO].
            val features = arrayOf(
                Feature.LARGE.takeIf { grossraumTaxi.value == true },
                Feature.ECO.takeIf { umweltTaxi.value == true },
            ).toList()
            val offerOptions = TaxiOfferRequestParameters(
                orderDate = orderDate,
                message = message,
                features = features,
            )
            return TaxiOfferRequestDto(
                context = bookingContext,
                parameters = offerOptions,
            )
        }

    override fun setBookingContext(bookingContext: String) {
        this.bookingContext = bookingContext
    }

    fun setIso8601DateTime(dateTime: String) {
        iso8601DateTime = dateTime
    }

    fun setStartPosition(lat: Double, lng: Double) {
        startPosition = GeoLocationDto(lat = lat, lng = lng)
    }
}
