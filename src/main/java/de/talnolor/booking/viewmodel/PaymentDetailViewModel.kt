/*
 * Payment detail model on the shared booking base, holding a private LiveData for voucher data of
 * any type.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import de.talnolor.booking.service.BookingService
import haf.BaseBookingViewModel
import androidx.lifecycle.MutableLiveData

class PaymentDetailViewModel(application: Application, bookingService: BookingService): BaseBookingViewModel(application, bookingService) {

    private val voucherData = MutableLiveData<Any?>()

}
