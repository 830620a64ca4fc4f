/*
 * Turns the booking order and the current usage of an e-mobility rental into display values for a
 * pedelec or e-car booking screen, and turns the result of ending a ride into a user message.
 * Order data feeds the vehicle type, icon, name, station and open label. Usage data feeds the box,
 * the return places and the message text. Together with the inherited start and error states,
 * these decide which actions are enabled. endRide sends an END_USAGE operation, and
 * onOperationResult later posts the matching message event.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.CasixBookingStateProperties
import de.talnolor.booking.service.CasixOfferProperties
import de.talnolor.booking.service.EmobilOrderItemResponseDto
import de.talnolor.booking.service.GenericOperationDto
import de.talnolor.booking.service.ReturnPlaceOperationParameters
import de.talnolor.booking.service.descriptor
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.multiMapLiveData
import de.talnolor.utils.livedata.postEvent
import haf.BookingContext
import haf.CollectionUtils
import haf.EmobilBookingContext
import haf.OperationResult
import haf.OrderWrapper
import haf.ProviderPhoneClickSpan
import haf.EmobilVehicleType as VehicleType

/**
 * Extends the generic booking details model. It reads the inherited orderData, usageData,
 * providerPhone, canStartUsage and errorState, and adds the e-mobility fields.
 */
class EmobilBookingDetailsViewModel(application: Application, service: BookingService) :
    BookingDetailsViewModel(application, service) {
    /**
     * Each instance creates its own EmobilBookingContext, which serves both as the string source
     * and as the formatter.
     */
    private var context: EmobilBookingContext = EmobilBookingContext(application)

    val vehicleType: LiveData<VehicleType>
    val vehicleIcon: LiveData<Int>
    val vehicleName: LiveData<String?>
    val stationName: LiveData<String?>
    val hasStation: LiveData<Boolean>
    val boxName: LiveData<String?>
    val hasBox: LiveData<Boolean>
    val boxNumber: LiveData<Int?>
    val canUnlockCar: LiveData<Boolean>
    val canEndCar: LiveData<Boolean>
    val needsAttention: LiveData<Boolean>
    val openLabel: LiveData<String?>
    val finishEvent: LiveData<Event<Boolean>>
    /**
     * This is kept private so that only this class posts messages, while views observe the
     * read-only messages.
     */
    private val messageEvent: MutableLiveData<Event<CharSequence?>> = MutableLiveData()
    val messages: LiveData<Event<CharSequence?>> = messageEvent
    /**
     * Each pair holds a return place id first and its display name second. The id is what endRide
     * sends.
     */
    val returnPlaces: LiveData<List<Pair<String, String>>?>
    /**
     * Nothing is set here, so it stays empty until a view writes the user's choice. While it is
     * empty, endRide sends END_USAGE without parameters.
     */
    val selectedReturnPlace: MutableLiveData<Pair<String, String>>

    override val formatter: BookingContext get() = context

    /**
     * Vehicle types other than pedelec and e-car get an empty tariff text instead of null.
     */
    override fun getTariffText(order: OrderWrapper?): String {
        return when (vehicleTypeOf(order)) {
            VehicleType.TYPE_PEDELEC -> {
                context.application.getString(R.string.haf_xbook_emobil_price_pedelec)
            }

            VehicleType.TYPE_ECAR -> {
                context.application.getString(R.string.haf_xbook_emobil_price_car)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Builds a message only for a pedelec END_USAGE result: a success text with the vehicle code
     * and the return place, or, for the specific XBOOK location rejection, a failure text. Every
     * other case, including any e-car result, posts a null message.
     */
    override fun onOperationResult(operationResult: OperationResult) {
        val type = vehicleType.value
        val vehicleNumber = orderData.value?.vehicleCode
        // This is null when there is no usage or its booking state is not of the Casix type. The
        // success text is then formatted with null.
        val returnPlaceName = usageData.value?.descriptor?.bookingStateProperties
            ?.let { properties -> properties as? CasixBookingStateProperties }
            ?.locationName
        val phone = providerPhone.value
        var message: CharSequence? = null
        if (type == VehicleType.TYPE_PEDELEC) {
            if (operationResult.operationName == "END_USAGE") {
                if (operationResult.isSuccess) {
                    message = context.application.resources.getString(
                        R.string.haf_xbook_emobil_pedelec_end_ride_pedelec_successful,
                        vehicleNumber, returnPlaceName
                    )
                } else {
                    // The failure details come from the cause of the error, so a different cause
                    // type or a missing error leaves the message null.
                    val exception = operationResult.error?.cause as? BookingService.BookingException
                    if (exception != null && !operationResult.isSuccess) {
                        if ("FAILED_TO_CALL_XBOOK" == exception.errorCode) {
                            if ("LOCATION_NOT_ACCEPTABLE_FOR_BOOKEE" == exception.errorDetail) {
                                message = context.application.resources.getString(
                                    R.string.haf_xbook_emobil_pedelec_end_ride_pedelec_failed
                                )
                                // Make the provider's phone number in the message clickable
                                if (phone != null) {
                                    // The plain failure text set above is replaced by a version
                                    // formatted with the phone number. It is wrapped as a
                                    // SpannableString so that a span can be attached.
                                    message = SpannableString(
                                        context.application.resources.getString(
                                            R.string.haf_xbook_emobil_pedelec_end_ride_pedelec_failed,
                                            phone
                                        )
                                    )
                                    // The span covers exactly the phone characters. For example, a
                                    // 12-character number found at index 30 gets the span over 30
                                    // to 42.
                                    val phoneIndex = message.indexOf(phone)
                                    message.setSpan(
                                        ProviderPhoneClickSpan(context, phone),
                                        phoneIndex,
                                        phoneIndex + phone.length,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Posted on every result, even when the message is null, so observers see one event per
        // operation.
        messageEvent.postEvent(message)
    }

    // Ends the usage, passing the selected return place if there is one
    fun endRide() {
        // The first element of the pair is the return place id, not its display name.
        val toReturnPlaceId = selectedReturnPlace.value?.first
        executeOperation(
            if (toReturnPlaceId != null) GenericOperationDto(
                "END_USAGE",
                ReturnPlaceOperationParameters(toReturnPlaceId)
            ) else
                GenericOperationDto("END_USAGE")
        )
    }

    /**
     * Reads the offer properties of the first order item. "CAR" maps to e-car and "BIKE" maps to
     * pedelec. A missing order, item or property, or any other value, gives TYPE_UNKNOWN.
     */
    fun vehicleTypeOf(order: OrderWrapper?): VehicleType {
        val offerProperties = order?.orderResponse?.items?.let(CollectionUtils::first)
            ?.let { it as? EmobilOrderItemResponseDto }
            ?.offer?.offerProperties as CasixOfferProperties?
        return when (offerProperties?.vehicleType) {
            "CAR" -> VehicleType.TYPE_ECAR
            "BIKE" -> VehicleType.TYPE_PEDELEC
            else -> VehicleType.TYPE_UNKNOWN
        }
    }

    init {
        // Shared Casix booking state for the box and return-place fields. It must be assigned
        // before the mappings below that use it.
        val bookingState = usageData.map { usage ->
            usage?.descriptor?.bookingStateProperties
                ?.let { properties -> properties as? CasixBookingStateProperties }
        }
        // Assigned before vehicleIcon, canUnlockCar, canEndCar and openLabel, because those map
        // over it inside this init block.
        this.vehicleType = orderData.map { order -> this.vehicleTypeOf(order) }
        vehicleIcon = vehicleType.map { type ->
            when (type) {
                VehicleType.TYPE_PEDELEC -> R.drawable.haf_ic_emobil_bike
                VehicleType.TYPE_ECAR -> R.drawable.haf_ic_emobil_car
                else -> R.drawable.haf_ic_placeholder
            }
        }
        // For an unknown type this falls back to the enum's text, for example "TYPE_UNKNOWN",
        // rather than an empty string.
        vehicleName = orderData.map { order ->
            val vehicleNumber = order?.vehicleCode
            when (vehicleTypeOf(order)) {
                VehicleType.TYPE_PEDELEC -> {
                    context.application.getString(
                        R.string.haf_xbook_emobil_bike,
                        vehicleNumber
                    )
                }

                VehicleType.TYPE_ECAR -> {
                    context.application.getString(
                        R.string.haf_xbook_emobil_car,
                        vehicleNumber
                    )
                }

                else -> {
                    "" + vehicleTypeOf(order)
                }
            }
        }
        // Always formats the station string, even when the station name is null. hasStation is the
        // flag that tells whether the value is meaningful.
        this.stationName = orderData.map { order ->
            val offerProperties = order?.orderResponse?.items?.let(CollectionUtils::first)
                ?.let { it as? EmobilOrderItemResponseDto }
                ?.offer?.offerProperties as CasixOfferProperties?
            context.application.getString(
                R.string.haf_xbook_emobil_station,
                offerProperties?.stationName
            )
        }
        // True only when a non-empty station name exists. Both null and "" give false.
        this.hasStation = orderData.map { order ->
            val offerProperties = order?.orderResponse?.items?.let(CollectionUtils::first)
                ?.let { it as? EmobilOrderItemResponseDto }
                ?.offer?.offerProperties as CasixOfferProperties?
            offerProperties?.stationName?.isNotEmpty() == true
        }
        this.boxName = bookingState.map { properties ->
            context.application.getString(
                R.string.haf_xbook_emobil_box,
                properties?.boxName
            )
        }
        // The same rule as hasStation, applied to the box name from the usage state.
        this.hasBox = bookingState.map { properties -> properties?.boxName?.isNotEmpty() == true }
        // A missing box number becomes -1. canUnlockCar then rejects it through its number >= 0
        // check.
        boxNumber = bookingState.map { properties -> properties?.boxNumber ?: -1 }
        // True only for an e-car with a box number of 0 or above. For example, box 3 on a car
        // gives true, and box 3 on a pedelec gives false.
        canUnlockCar = boxNumber.multiMapLiveData(vehicleType) { number, type ->
            number != null && number >= 0 && type == VehicleType.TYPE_ECAR
        }
        // Ending is offered only for an e-car whose usage can be started, according to the
        // inherited canStartUsage.
        canEndCar = canStartUsage.multiMapLiveData(vehicleType) { canStartUsage, vehicleType ->
            canStartUsage == true && vehicleType == VehicleType.TYPE_ECAR
        }
        // errorState must be exactly false. A null error state counts as false here, so
        // needsAttention stays false.
        needsAttention =
            canStartUsage.multiMapLiveData(errorState) { canStartUsage, errorState ->
                canStartUsage == true && errorState == false
            }
        // A pedelec gets the open-box label and an e-car gets the plain open label. An unknown
        // type gets null, so no label is shown.
        openLabel = vehicleType.map { type ->
            when (type) {
                VehicleType.TYPE_PEDELEC -> {
                    context.application.getString(R.string.haf_xbook_emobil_open_box)
                }

                VehicleType.TYPE_ECAR -> {
                    context.application.getString(R.string.haf_xbook_emobil_open)
                }

                else -> {
                    null
                }
            }
        }
        finishEvent = MutableLiveData()
        // This is null when there is no Casix booking state or no return places, and an empty list
        // when the place list itself is empty.
        returnPlaces = bookingState.map { properties -> properties?.returnPlaces?.map { Pair(it.id, it.name) } }
        selectedReturnPlace = MutableLiveData()
    }
}
