/*
 * Books a Tier vehicle using one fixed offer request with an empty product name and default
 * parameters, and allows offers to be served from cache. Tariff text is built from the offer's
 * currency, start price and per-minute price properties.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.OfferRequestParameters
import de.talnolor.booking.service.ServiceOfferDto
import de.talnolor.booking.service.TierOfferRequestDto
import de.talnolor.utils.getCurrencyString

internal class TierBookingViewModel(
    application: Application,
    service: BookingService,
) : VehicleBookingViewModel(application, service) {

    /**
     * This one instance is returned on every access to offerRequestDto.
     */
    val offerRequest = TierOfferRequestDto(
        productName = "",
        parameters = OfferRequestParameters(),
    )

    public override fun formatTariff(serviceOffer: ServiceOfferDto): String? {
        val currency = serviceOffer.getProperty("currency")
        val rentalStartPrice = serviceOffer.getIntProperty("rentalStartPrice")
        val rentalRunningPricePerMinute = serviceOffer.getIntProperty("rentalRunningPricePerMinute")
        // All three properties must be present and the prices numeric; otherwise null is returned,
        // and the base class then stores null as the price text.
        return if (currency != null && rentalStartPrice != null && rentalRunningPricePerMinute != null) {
            appContext.getString(
                R.string.haf_xbook_tier_tariff_info,
                appContext.getCurrencyString(rentalStartPrice, currency),
                appContext.getCurrencyString(rentalRunningPricePerMinute, currency),
            )
        } else {
            null
        }
    }

    override val offerRequestDto: OfferRequestDto
        get() = offerRequest

    /**
     * Opting in here lets the base class reuse cached service offers for this request.
     */
    override val allowServiceOfferCaching: Boolean
        get() = true
}
