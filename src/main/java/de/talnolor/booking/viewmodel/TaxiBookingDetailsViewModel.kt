/*
 * Taxi booking details. The usage data's booking number becomes a localized label, cancel results
 * come back as one-off events, and isEnabled is fixed to false.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.postEvent
import haf.OperationResult
import haf.TaxiContext

class TaxiBookingDetailsViewModel(application: Application, service: BookingService) :
    BookingDetailsViewModel(application, service) {

    private val resourceHelper = TaxiContext(application)


    val cancelEvent = MutableLiveData<Event<Boolean>>()

    /**
     * Yields empty text when usage or its booking number is null, so observers never receive null.
     */
    val bookingNumber = usageData.map {
        it?.bookingNumber()?.let { number -> resourceHelper.context.getString(R.string.haf_xbook_booking_number, number) }
            .orEmpty()
    }

    override fun onOperationResult(operationResult: OperationResult) {
        // Only "CANCEL" results post their success flag; other operations are ignored.
        if (operationResult.operationName == "CANCEL") {
            cancelEvent.postEvent(operationResult.isSuccess)
        }
    }

    override val isEnabled : Boolean get() = false
}
