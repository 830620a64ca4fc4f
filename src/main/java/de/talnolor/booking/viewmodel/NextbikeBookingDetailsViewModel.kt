/*
 * Derives Nextbike rental details from the base details model's order and usage LiveData. The
 * order's first item decides whether the bike has a code lock. Its "analog_code_lock" or
 * "fork_lock" lock types give true, and that flag picks the lock instruction and button texts. The
 * usage state supplies the lock code, vehicle, unlock ability and lock status. Unlock results
 * arrive as one-off events. Fetching an order loads it first, then refreshes usage to get the lock
 * code only when the code-lock flag already reads true.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.NextBikeOrderItemResponseDto
import de.talnolor.booking.service.NextbikeBookingStateProperties
import de.talnolor.booking.service.NextbikeOfferProperties
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.postEvent
import haf.OperationResult
import haf.OrderWrapper
import haf.PriceFormatter

class NextbikeBookingDetailsViewModel(application: Application, service: BookingService) :
    BookingDetailsViewModel(application, service) {

    override val formatter = PriceFormatter(application)

    /**
     * Null when there is no order, the first item is not a Nextbike item, or no lock types are
     * set; otherwise true if any lock type matches.
     */
    val hasCodeLock = orderData.map {
        val order = it?.orderResponse
        val offer = order?.items?.firstOrNull() as? NextBikeOrderItemResponseDto


        val lockType =
            (offer?.offer?.offerProperties as NextbikeOfferProperties?)?.lockTypes

        lockType?.any { it == "analog_code_lock" || it == "fork_lock" }
    }

    private val lockState = usageData.map { it?.descriptor()?.state as? NextbikeBookingStateProperties }

    val lockCode = lockState.map { it?.lockCode }

    /**
     * A null flag stays null, so no text is shown until the lock kind is known; true asks for the
     * code, false explains opening the lock.
     */
    val lockDescription = hasCodeLock.map { hasCodeLock ->
        hasCodeLock?.let {
            formatter.context.getString(if (it) R.string.haf_xbook_nextbike_enter_code else R.string.haf_xbook_nextbike_open_lock_descr)
        }
    }
    val lockButtonLabel = hasCodeLock.map {
        it?.let {
            formatter.context.getString(
                if (it) R.string.haf_xbook_nextbike_ok else R.string.haf_xbook_nextbike_open_lock
            )
        }
    }

    private val unlockEvent = MutableLiveData<Event<Boolean>>()
    val unlockEvents: LiveData<Event<Boolean>> = unlockEvent

    val vehicleDetails = lockState.map { it?.vehicle }

    val canUnlock = lockState.map { it?.canUnlock }

    val lockStatus = lockState.map { it?.lockStatus }

    /**
     * Formatted even when the lock state is null, in which case a null vehicle code is passed to
     * the string.
     */
    val vehicleLabel = lockState.map { formatter.context.getString(R.string.haf_xbook_nextbike_no, it?.vehicleCode) }


    override fun onOperationResult(operationResult: OperationResult) {
        if (operationResult.operationName == "UNLOCK_VEHICLE") {
            // Only "UNLOCK_VEHICLE" results are posted, carrying the success flag; every other
            // operation is ignored here.
            unlockEvent.postEvent(operationResult.isSuccess)
        }
    }

    override suspend fun fetchOrder(orderId: String) {
        loadOrder(orderId)

        //Update usage to obtain the lock code
        if (hasCodeLock.value != true) {
            return
        }

        updateUsage()

    }

    override fun getTariffText(order: OrderWrapper?): String? {
        // Returns null unless the first item is a Nextbike item with offer properties; a missing
        // free time, price or interval is formatted as 0.
        val offer = order?.orderResponse?.items?.firstOrNull() as? NextBikeOrderItemResponseDto ?: return null
        val props = offer.offer?.offerProperties as NextbikeOfferProperties? ?: return null
        return formatter.formatTariff(
            props.freeTimeInSec ?: 0,
            props.runningPrice ?: 0, props.runningIntervalInSec ?: 0
        )
    }

    companion object
}
