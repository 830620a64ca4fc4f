/*
 * Supplies the Nextbike offer request and tariff text for the vehicle booking flow.
 * offerRequestDto hands back the one request built at construction, and caching of service offers
 * is switched on.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.NextbikeOfferRequestDto
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.OfferRequestParameters
import de.talnolor.booking.service.ServiceOfferDto
import haf.PriceFormatter

class NextbikeBookingViewModel(application: Application, service: BookingService) :
    VehicleBookingViewModel(application, service) {
    val offerRequest = NextbikeOfferRequestDto(
        "", OfferRequestParameters()
    )

    override fun formatTariff(serviceOffer: ServiceOfferDto): String? {
        // Missing running interval or running price yields no tariff text. A missing free time is
        // formatted as 0 free seconds.
        val interval = serviceOffer.getIntProperty("rentalRunningIntervalInSec") ?: return null
        val unitPriceValue = serviceOffer.getIntProperty("rentalRunningPrice") ?: return null
        return contextHelper.formatTariff(
            serviceOffer.getIntProperty("rentalFreeTimeInSec") ?: 0,
            unitPriceValue,
            interval
        )
    }

    val contextHelper = PriceFormatter(application)

    override val allowServiceOfferCaching: Boolean get() = true

    /**
     * Every access returns the same instance, so changes to its parameters carry over to later
     * requests.
     */
    override val offerRequestDto: OfferRequestDto get() {
        return offerRequest
    }
}
