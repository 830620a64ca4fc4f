/*
 * Base for vehicle bookings: applying an offer stores its id and the subclass's tariff text.
 * Extension helpers look up offer properties by key.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.ServiceOfferDto

abstract class VehicleBookingViewModel(
    application: Application,
    service: BookingService,
) : BookingViewModel(application, service) {

    val offerId = MutableLiveData<String>()
    val priceText = MutableLiveData<String>()

    open fun applyOffer(serviceOffer: ServiceOfferDto) {
        offerId.value = serviceOffer.id
        // formatTariff may return null, in which case priceText holds null.
        priceText.value = formatTariff(serviceOffer)
    }

    abstract fun formatTariff(serviceOffer: ServiceOfferDto): String?

    fun ServiceOfferDto.getProperty(key: String) =
        properties?.find { property -> property.key == key }?.value

    /**
     * The value of the first property matching the key is used. A non-numeric value such as "2.5"
     * gives null instead of throwing.
     */
    fun ServiceOfferDto.getIntProperty(key: String): Int? =
        try {
            getProperty(key)?.toInt()
        } catch (exception: NumberFormatException) {
            null
        }

}
