/*
 * Backs the details view of a Tier order by deriving display LiveData from the base class's
 * orderData and usageData. Fetching an order also refreshes usage, so the scooter number and
 * battery text follow each fetch. The tariff text is read from the first order item's offer
 * properties. Operations are sent with an optional position, and a failed operation result posts
 * an error event.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.GeoLocation
import de.talnolor.booking.service.MSPOperationParameters
import de.talnolor.booking.service.TierBookingStateProperties
import de.talnolor.booking.service.TierOfferProperties
import de.talnolor.booking.service.TierOperationDto
import de.talnolor.booking.service.TierOrderItemResponseDto
import de.talnolor.utils.livedata.postEvent
import haf.BookingContext
import haf.OperationResult
import haf.OrderWrapper
import haf.TierDetailsHelper

internal class TierBookingDetailsViewModel(
    application: Application,
    service: BookingService,
) : BookingDetailsViewModel(application, service) {

    /**
     * The helper is the formatter used by the base class, and it also supplies the context for
     * string resources and price formatting.
     */
    var detailsHelper = TierDetailsHelper(application)

    /** The description of the order's offer. */
    val description: LiveData<String?> = orderData.map { it?.orderResponse?.items?.firstOrNull()?.getOrderItemOffer()?.description }

    val hasDescription: LiveData<Boolean?>
    val scooterNumberText: LiveData<String>
    val batteryText: LiveData<String?>

    init {
        // This is null when there is no usage data or when its state properties are not of the
        // Tier type.
        val stateProperties = usageData.map { it?.descriptor()?.stateProperties as? TierBookingStateProperties }
        // This is null when there is no description, and true only when the text is not blank.
        hasDescription = description.map { it?.let { text -> !text.isBlank() } }
        scooterNumberText = stateProperties.map { detailsHelper.context.getString(R.string.haf_xbook_tier_scooter_no, it?.vehicleCode.toString()) }
        // The level is converted with toInt and followed by a percent sign, so a level of 87 shows
        // as "87%".
        batteryText = stateProperties.map { it?.batteryLevel?.let { level -> "${level.toInt()}%" } }
    }

    val isChecked = MutableLiveData(false)

    override val formatter: BookingContext
        get() = detailsHelper

    override suspend fun fetchOrder(orderNumber: String) {
        super.fetchOrder(orderNumber)
        // Usage is updated after the order so that the state-derived fields above get fresh data.
        updateUsage()
    }

    override fun getTariffText(orderWrapper: OrderWrapper?): String? {
        // An item of another response type yields null here, but non-null offer properties of
        // another type make the as cast throw ClassCastException.
        val properties = orderWrapper?.orderResponse
            ?.items?.firstOrNull()
            ?.let { it as? TierOrderItemResponseDto }
            ?.offer
            ?.offerProperties as TierOfferProperties?
        val startPrice = properties?.startPrice
        val runningPrice = properties?.runningPrice
        val currency = properties?.currency
        // Both prices are required. The currency may still be null when it is passed to
        // formatPrice.
        return if (startPrice != null && runningPrice != null) {
            // Each price is converted with toInt before formatting.
            detailsHelper.context.getString(
                R.string.haf_xbook_tier_tariff_info,
                detailsHelper.formatPrice(startPrice.toInt(), currency),
                detailsHelper.formatPrice(runningPrice.toInt(), currency),
            )
        } else {
            null
        }
    }

    override fun onOperationResult(operationResult: OperationResult) {
        // Successful results cause no action; only a failure posts the error event.
        if (!operationResult.isSuccess) {
            errorEvent.postEvent()
        }
    }

    fun startOperation(operationType: String?, position: GeoLocation?) {
        // Without a position, the operation is sent with null parameters.
        val parameters = position?.let {
            MSPOperationParameters(
                lat = it.lat,
                lng = it.lng,
            )
        }
        executeOperation(
            TierOperationDto(
                operationType = operationType,
                mspOperationParms = parameters,
            ),
        )
    }

}
