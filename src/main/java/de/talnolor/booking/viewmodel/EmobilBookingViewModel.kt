/*
 * Holds booking state for an e-mobility vehicle offer. A service offer's "bookeeType" property
 * sets the vehicle type, and that type drives both the icon resource and the price text. A
 * four-digit code typed by the user is validated live and is copied into a reusable offer request
 * whenever that request is read. applyOffer must set the vehicle type before it calls
 * formatTariff, because the tariff string is chosen from vehicleType.value.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.LiveData

import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.EmobilOfferRequestDto
import de.talnolor.booking.service.EmobilRequestParameters
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.ServiceOfferDto

import haf.EmobilVehicleType
import haf.LiveDataTransformations
import haf.Mapper
import haf.ValueLiveData

class EmobilBookingViewModel(application: Application, service: BookingService) : VehicleBookingViewModel(application, service) {

    /**
     * Starts as TYPE_UNKNOWN, so until an offer is applied the icon is the placeholder and
     * formatTariff returns an empty string.
     */
    private val vehicleTypeState = ValueLiveData(EmobilVehicleType.TYPE_UNKNOWN)

    val vehicleType: LiveData<EmobilVehicleType> = vehicleTypeState

    val iconResource: LiveData<Int> = LiveDataTransformations.map(vehicleType, MapVehicleTypeToIconResource())

    val codeInput = ValueLiveData("")

    val codeValid: LiveData<Boolean> = LiveDataTransformations.map(codeInput) { code -> isValidCode(code) }

    override fun applyOffer(serviceOffer: ServiceOfferDto) {
        val bookeeType = serviceOffer.getProperty("bookeeType")

        vehicleTypeState.value =
          when (bookeeType) {
              "CAR" -> EmobilVehicleType.TYPE_ECAR
              "BIKE" -> EmobilVehicleType.TYPE_PEDELEC
              else -> EmobilVehicleType.TYPE_UNKNOWN
          }

        offerId.value = serviceOffer.id

        // This must follow the type assignment above. For example, bookeeType "BIKE" sets
        // TYPE_PEDELEC, and formatTariff then returns the pedelec price string; an unrecognised
        // type gives "".
        priceText.value = formatTariff(serviceOffer)
    }

    /**
     * A single request object is returned on every read. A code that is currently invalid leaves
     * whatever pin was stored earlier in place.
     */
    private val offerRequest = EmobilOfferRequestDto("", EmobilRequestParameters())
    override val offerRequestDto: OfferRequestDto get() {
        val code = codeInput.value
        if (isValidCode(code)) {
            offerRequest.parameters.pin = code
        }
        return offerRequest
    }

    override val allowServiceOfferCaching: Boolean
        get() = true

    override fun resetError() {
        super.resetError()
    }

    override fun formatTariff(serviceOffer: ServiceOfferDto): String {
        return when (vehicleType.value) {
            EmobilVehicleType.TYPE_PEDELEC -> getApplication<Application>().resources.getString(R.string.haf_xbook_emobil_price_pedelec)
            EmobilVehicleType.TYPE_ECAR -> getApplication<Application>().resources.getString(R.string.haf_xbook_emobil_price_car)
            else -> ""
        }
    }

    // A valid code consists of exactly four digits
    fun isValidCode(code: String?): Boolean = code?.let {
        // "0421" passes. "42a1" fails the digit check, "12345" fails the length check, and a null
        // code yields false through the elvis operator.
        !it.isEmpty() && TextUtils.isDigitsOnly(it) && it.length == 4
    } ?: false

    /**
     * Null or unknown types fall through to the placeholder drawable.
     */
    class MapVehicleTypeToIconResource : Mapper<EmobilVehicleType?, Int> {
        override fun apply(type: EmobilVehicleType?): Int {
            return when (type) {
                EmobilVehicleType.TYPE_PEDELEC -> R.drawable.haf_ic_emobil_bike
                EmobilVehicleType.TYPE_ECAR -> R.drawable.haf_ic_emobil_car
                else -> R.drawable.haf_ic_placeholder
            }
        }
    }
}
