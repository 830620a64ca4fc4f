/*
 * Tracks identity-card and driver's-licence checks. A polling loop asks the service for all checks
 * every ten seconds and publishes the status of the newest check of each kind. It keeps that
 * check's token while the status is not final. checkIdentityCard reuses a kept token for the
 * requested mode and otherwise requests a new one through fetchToken, then hands the result to a
 * callback from viewModelScope. The polling loop never returns by itself, so the caller must run
 * it in a coroutine that is cancelled to stop it.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope

import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.IdentityCardCheckRequestDto
import de.talnolor.booking.service.MobilityProviderApprovalEntryDto
import de.talnolor.utils.Result

import haf.ApplicationViewModel
import haf.DateParser
import haf.MutableObservableFlow
import haf.ObservableFlow
import haf.ObservableFlows
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

class IdNowViewModel(
        application: Application,
        val service: BookingService
) : ApplicationViewModel(application) {

    companion object {
        const val DRIVERS_LICENSE_AUTO = "DRIVERS_LICENSE_AUTO"
        const val IDENTITY_CARD_AUTO = "IDENTITY_CARD_AUTO"
        private val UPDATE_INTERVAL: Long = TimeUnit.SECONDS.toMillis(10)
        /**
         * Once a check reaches one of these statuses its token is dropped, so the next
         * checkIdentityCard call requests a fresh token.
         */
        private val FINAL_STATUS_ARRAY = arrayOf("SUCCESS", "SUCCESS_DATA_CHANGED", "CANCELED", "FRAUD_SUSPICION_CONFIRMED")
    }

    private var identityToken: String? = null
    private var driversLicenseToken: String? = null

    private val _statusDriversLicense: MutableObservableFlow<String?> = ObservableFlows.create()
    val statusDriversLicense: ObservableFlow<String?> = _statusDriversLicense

    private val _statusIdentity: MutableObservableFlow<String?> = ObservableFlows.create()
    val statusIdentity: ObservableFlow<String?> = _statusIdentity

    /**
     * Returns null both when the service call fails and when a successful result carries no data
     * or token.
     */
    suspend fun fetchToken(type: String): String? {
        val mobilityProviders = listOf(MobilityProviderApprovalEntryDto("stadtmobil_emobil"))
        val data = IdentityCardCheckRequestDto(mobilityProviders)

        val result = service.checkIdentityCard(type, data)

        return if (result is Result.Success) {
            result.data?.token
        } else {
            null
        }
    }

    /**
     * Modes other than the two constants skip the kept tokens and go straight to fetchToken. A
     * null from fetchToken reaches the callback unchanged.
     */
    fun checkIdentityCard(mode: String, resultCallback: (String?) -> Unit) {
        viewModelScope.launch {
            val token = when (mode) {
                IDENTITY_CARD_AUTO -> identityToken
                DRIVERS_LICENSE_AUTO -> driversLicenseToken
                else -> null
            } ?: fetchToken(mode)

            resultCallback(token)
        }
    }

    suspend fun updateLoopCheckIdentityCards() {
        while (true) {
            val result = service.checkIdentityCards()
            if (result is Result.Success) {
                // Only the most recent check of each kind counts; its token is kept unless the check is finished
                val driversLicense = result.data.items?.filter { it.isDriversLicense == true }?.maxByOrNull { DateParser.parseMillis(it.date) ?: Long.MIN_VALUE }
                // Emits null when the service returns no check of this kind.
                _statusDriversLicense.emit(driversLicense?.status)
                driversLicenseToken = driversLicense?.takeIf { it.status !in FINAL_STATUS_ARRAY }?.token

                val idCard = result.data.items?.filter { it.isIdentityCard == true }?.maxByOrNull { DateParser.parseMillis(it.date) ?: Long.MIN_VALUE }
                _statusIdentity.emit(idCard?.status)
                identityToken = idCard?.takeIf { it.status !in FINAL_STATUS_ARRAY }?.token
            }

            // The wait also follows a failed call, so errors are retried at the same ten-second
            // pace.
            delay(UPDATE_INTERVAL)
        }
    }

}
