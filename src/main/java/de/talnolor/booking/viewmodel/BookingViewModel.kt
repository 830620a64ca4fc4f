/*
 * Drives a booking from fetching a service offer through placing, confirming and polling an order,
 * and turns failures into dialog states published as one-shot LiveData events. performOrderRequest
 * and performTermsAndConditionsRequest launch orderFlow, which gets an offer (cached when a
 * subclass allows it), places an order with its signed offer, then loops confirming and polling
 * status. A completed order's number is published on orderNumber. Service failures are routed
 * through handleOrderRequestError and handleExternalError, which sort errors by code into internal
 * errors, named external errors and staged profile, validation and terms errors, each posting a
 * BookingErrorState on bookingError. Subclasses must supply offerRequestDto and may override the
 * final order step.
 */
package de.talnolor.booking.viewmodel

import android.app.Application
import android.os.Build
import android.text.Html
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import de.talnolor.booking.R
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.Error
import de.talnolor.booking.service.ErrorDto
import de.talnolor.booking.service.OfferRequestDto
import de.talnolor.booking.service.OrderError
import de.talnolor.booking.service.OrderItemRequestDto
import de.talnolor.booking.service.OrderNumberDto
import de.talnolor.booking.service.OrderRequest
import de.talnolor.booking.service.ServiceOfferDto
import de.talnolor.utils.Result
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.multiMapLiveData
import de.talnolor.utils.livedata.setEvent
import haf.BaseBookingViewModel
import haf.BookingErrorStage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

abstract class BookingViewModel(application: Application, service: BookingService) : BaseBookingViewModel(application, service) {

    /**
     * ignoreUnknownKeys lets asOrderError decode a sub code whose JSON carries fields OrderError
     * lacks without throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Holds the first service offer of the last successful getOffer call; it is read back only
     * while allowServiceOfferCaching is true, and setBookingContext clears it.
     */
    private var cachedServiceOffer: ServiceOfferDto? = null

    internal abstract val offerRequestDto: OfferRequestDto
    /**
     * Off by default, so every orderFlow fetches a fresh offer unless a subclass overrides this.
     */
    open val allowServiceOfferCaching: Boolean
        get() = false

    /**
     * Returns the cached offer without a network call only when caching is allowed; otherwise it
     * fetches, and on failure reports through handleError and returns null.
     */
    internal suspend fun provideServiceOffer(): ServiceOfferDto? {
        cachedServiceOffer?.takeIf { allowServiceOfferCaching }?.let { return it }
        return when (val result = service.getOffer(offerRequestDto)) {
            is Result.Failure -> {
                handleError(result)
                null
            }
            is Result.Success -> {
                // Stored on every success whatever the caching flag; a null or empty list at
                // either level yields null, which is then reported.
                cachedServiceOffer = result.data.offers?.firstOrNull()?.serviceOffers?.firstOrNull()
                if (cachedServiceOffer == null) {
                    handleError("Error while retrieving offers.")
                }
                cachedServiceOffer
            }
        }
    }

    open suspend fun orderFlow() {
        // A null offer ends the flow here without a further message, since provideServiceOffer
        // already reported the error.
        provideServiceOffer()?.let {
            val orderRequest = OrderRequest(
                orderItems = listOf(
                    OrderItemRequestDto(
                        signedOffer = it.signedOffer
                    )
                )
            )
            continueOrderFlow(orderRequest)
        }
    }

    /**
     * The cached offer was fetched for the old context, so changing the context drops it.
     */
    open fun setBookingContext(bookingContext: String) {
        offerRequestDto.context = bookingContext
        clearServiceOfferCache()
    }

    fun clearServiceOfferCache() {
        cachedServiceOffer = null
    }

    /**
     * On success the order number DTO is passed to the private overload; the overload is chosen by
     * the argument type.
     */
    private suspend fun continueOrderFlow(orderRequest: OrderRequest) {
        when (val result = service.placeOrder(orderRequest)) {
            is Result.Failure -> handleOrderRequestError(result)
            is Result.Success -> continueOrderFlow(result.data)
        }
    }

    /**
     * A null order number and a confirmation that does not end in ORDER_COMPLETED each end in a
     * generic handleError; only a completed order reaches the open String overload.
     */
    private suspend fun continueOrderFlow(orderNumber: OrderNumberDto) {
        orderNumber.orderNumber?.let {
            if (confirmOrderAndGetStatus(it)) {
                continueOrderFlow(it)
            } else {
                handleError("Getting order status failed.")
            }
        } ?: handleError("Invalid order number.")
    }

    /**
     * The default publishes the number as a one-shot event; subclasses may override this to
     * continue differently.
     */
    open suspend fun continueOrderFlow(orderNumber: String) {
        _orderNumber.setEvent(orderNumber)
    }

    private val _orderNumber: MutableLiveData<Event<String>> = MutableLiveData()
    val orderNumber: LiveData<Event<String>>
        get() = _orderNumber

    /**
     * Loops confirm, wait 1 s, poll status. ORDER_COMPLETED yields true, ORDER_VALID repeats the
     * confirm, and anything else, such as ORDER_FAILED, yields false. The result of confirmOrder
     * is ignored, so a failed confirm only shows up through the status.
     */
    private suspend fun confirmOrderAndGetStatus(orderNumber: String): Boolean {
        while (true) {
            service.confirmOrder(orderNumber)
            delay(AFTER_CONFIRM_ORDER_DELAY)

            val status = getStatus(orderNumber)

            if (status == ORDER_COMPLETED) return true
            if (status != ORDER_VALID) return false
        }
    }

    /**
     * Converts the HTML message and each agreement to CharSequence once, at construction.
     */
    class BookingErrorState(
        messageHtml: String,
        messageDetails: List<String> = emptyList(),
        conditionAgreements: List<String> = emptyList(),
        val cancelLabel: String? = null,
        val retryLabel: String? = null,
        val toProfileLabel: String? = null,
        val actionLabel: String? = null,
        val errorStage: BookingErrorStage,
        /**
         * [conditionCodes] holds the conditions that need to be accepted.
         */
        val conditionCodes: List<String>? = null
    ) {

        /**
         * Each detail gets an li tag and is appended to the message, e.g. "Msg" with ["A","B"]
         * becomes "Msg<li>A<li>B" before parsing; API 24 and up use the flags overload, older
         * levels the deprecated one.
         */
        val messageText: CharSequence = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(messageHtml + messageDetails.joinToString("") { "<li>$it" }, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(messageHtml + messageDetails.joinToString("") { "<li>$it" })
        })

        /**
         * Shadows the constructor parameter of the same name; each agreement string is parsed from
         * HTML on its own.
         */
        val conditionAgreements: List<CharSequence> = conditionAgreements.map {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION") Html.fromHtml(it)
            }
        }
    }

    private val _bookingError = MutableLiveData<Event<BookingErrorState>>()
    val bookingError: LiveData<Event<BookingErrorState>>
        get() = _bookingError

    fun performOrderRequest() {
        launchWithLoadingIndicator { orderFlow() }
    }

    /**
     * Sends the user's acceptance for the offer's provider. Any failure shows the general
     * try-later error, and success restarts the whole order flow.
     */
    fun performTermsAndConditionsRequest(termsAccepted: Boolean, dataTransferAccepted: Boolean) {
        launchWithLoadingIndicator {
            when (service.acceptTermsAndConditions(termsAccepted, dataTransferAccepted, offerRequestDto.providerId)) {
                is Result.Failure -> handleErrorStage1()
                is Result.Success -> orderFlow()
            }
        }
    }

    /**
     * The service Result is discarded; the returned Job lets the caller cancel or await the call.
     */
    fun flash(): Job = viewModelScope.launch { service.flashVehicle(offerRequestDto.providerId, offerRequestDto.context) }

    /**
     * Non-booking exceptions go to the base handleError. A booking exception with no error body,
     * or with only external codes, goes to handleExternalError; otherwise the first internal error
     * is shown with its code.
     */
    private fun handleOrderRequestError(error: Result.Failure) {
        val exception = error.exception
        if (exception !is BookingService.BookingException) {
            handleError(error)
            return
        }

        val errorDto = exception.error
        if (errorDto == null || !errorDto.hasInternalErrors()) {
            handleExternalError(exception)
        } else {
            handleInternalError(errorDto.firstInternalError())
        }
    }

    companion object {
        /**
         * Both delays are milliseconds.
         */
        const val AFTER_CONFIRM_ORDER_DELAY = 1000L
        const val GET_ORDER_STATUS_RETRY_DELAY = 2000L

        /**
         * These strings are compared with the error codes, sub codes and statuses returned by the
         * service; the stage groups match handleErrorStage2 to 4.
         */
        const val FAILED_TO_CALL_XBOOK = "FAILED_TO_CALL_XBOOK"
        const val ILLEGAL_PARAMETER_IN_REQUEST = "ILLEGAL_PARAMETER_IN_REQUEST"
        const val MISSING_PROVIDER_APPROVAL = "MISSING_PROVIDER_APPROVAL"
        const val CUSTOMER_BLOCKED = "CUSTOMER_BLOCKED"
        const val TERMS_AND_CONDITION_HAS_NO_LAST_CHANGED_DATE = "TERMS_AND_CONDITION_HAS_NO_LAST_CHANGED_DATE"

        const val ORDER_COMPLETED = "ORDER_COMPLETED"
        const val ORDER_FAILED = "ORDER_FAILED"
        const val ORDER_VALID = "ORDER_VALID"

        // stage 2
        const val AGE_VALIDATION_FAILED = "AGE_VALIDATION_FAILED"
        const val PAYMENT_DATA_MISSING = "PAYMENT_DATA_MISSING"

        // stage 3
        const val DRIVERS_LICENSE_VALIDATION_FAILED = "DRIVERS_LICENSE_VALIDATION_FAILED"
        const val PASSPORT_VALIDATION_FAILED = "PASSPORT_VALIDATION_FAILED"

        // stage 4
        const val TERMS_AND_CONDITION_NOT_ACCEPTED = "TERMS_AND_CONDITION_NOT_ACCEPTED"
        const val DATA_TRANSFER_NOT_ACCEPTED = "DATA_TRANSFER_NOT_ACCEPTED"

        // xbook specific errors
        const val BOOKEE_NOT_AVAILABLE = "BOOKEE_NOT_AVAILABLE"
        const val BOOKEE_LIMIT_REACHED = "BOOKEE_LIMIT_REACHED"
        const val LOCATION_NOT_ACCEPTABLE_FOR_BOOKEE = "LOCATION_NOT_ACCEPTABLE_FOR_BOOKEE"
    }

    /**
     * Polls until the status is completed, valid or failed, waiting 2 s between tries, and retries
     * failed requests and other statuses with no upper bound. Errors in a response are shown
     * through handleExternalError on every poll, yet polling goes on.
     */
    private suspend fun getStatus(orderNumber: String): String? {
        while (true) {
            val statusResponse = when (val result = service.getOrderStatus(orderNumber)) {
                is Result.Failure -> null
                is Result.Success -> result.data
            }

            statusResponse?.errors?.let {
                handleExternalError(BookingService.BookingException(ErrorDto(it)))
            }

            statusResponse?.status?.let {
                if (it == ORDER_COMPLETED || it == ORDER_VALID || it == ORDER_FAILED) return it
            }
            delay(GET_ORDER_STATUS_RETRY_DELAY)
        }
    }

    /**
     * Used for a failed terms acceptance and for TERMS_AND_CONDITION_HAS_NO_LAST_CHANGED_DATE.
     */
    private fun handleErrorStage1() = BookingErrorState(
            messageHtml = appContext.getString(R.string.haf_xbook_error_general),
            cancelLabel = appContext.getString(R.string.haf_xbook_error_ok),
            errorStage = BookingErrorStage.TRY_AGAIN_LATER
    ).let {
        _bookingError.setEvent(it)
    }

    private fun handleErrorStage2(errorCodes: List<String>) {
        val details = mutableListOf<String>().apply {
            if (errorCodes.contains(AGE_VALIDATION_FAILED)) {
                add(appContext.getString(R.string.haf_xbook_error_details_age_validation))
            }
            if (errorCodes.contains(PAYMENT_DATA_MISSING)) {
                add(appContext.getString(R.string.haf_xbook_error_details_payment_data))
            }
        }

        // Profile gaps offer cancel, retry and a link to the profile; the message is formatted
        // with the provider name.
        BookingErrorState(
                messageHtml = appContext.getString(R.string.haf_xbook_error_profile_incomplete, providerName),
                messageDetails = details,
                cancelLabel = appContext.getString(R.string.haf_xbook_error_cancel),
                retryLabel = appContext.getString(R.string.haf_xbook_error_retry),
                toProfileLabel = appContext.getString(R.string.haf_xbook_error_to_profile),
                errorStage = BookingErrorStage.MISSING_PROFILE_DATA
        ).let {
            _bookingError.setEvent(it)
        }
    }

    private fun handleErrorStage3(errorCodes: List<String>) {
        val details = mutableListOf<String>().apply {
            if (errorCodes.contains(DRIVERS_LICENSE_VALIDATION_FAILED)) {
                add(appContext.getString(R.string.haf_xbook_error_details_driving_license))
            }
            if (errorCodes.contains(PASSPORT_VALIDATION_FAILED)) {
                add(appContext.getString(R.string.haf_xbook_error_details_passport))
            }
        }

        BookingErrorState(
                messageHtml = appContext.getString(R.string.haf_xbook_error_validation, providerName),
                messageDetails = details,
                cancelLabel = appContext.getString(R.string.haf_xbook_error_cancel),
                actionLabel = appContext.getString(R.string.haf_xbook_error_validate),
                errorStage = BookingErrorStage.MISSING_VALIDATION
        ).let {
            _bookingError.setEvent(it)
        }
    }

    private fun handleErrorStage4(errorCodes: List<String>) {
        val details = mutableListOf<String>().apply {
            if (errorCodes.contains(TERMS_AND_CONDITION_NOT_ACCEPTED)) {
                // The terms detail is formatted with the provider name and the provider's terms
                // URL, which may be empty.
                add(appContext.getString(R.string.haf_xbook_error_details_terms_and_conditions, providerName, termsAndConditionsUrl))
            }
            if (errorCodes.contains(DATA_TRANSFER_NOT_ACCEPTED)) {
                add(appContext.getString(R.string.haf_xbook_error_details_data_transfer, providerName))
            }
        }

        // Details go in as separate agreements rather than bullet points, and conditionCodes
        // receives the whole code list, not only the two terms codes.
        BookingErrorState(
                messageHtml = appContext.getString(R.string.haf_xbook_error_accept_conditions, providerName),
                conditionAgreements = details,
                cancelLabel = appContext.getString(R.string.haf_xbook_error_cancel),
                retryLabel = appContext.getString(R.string.haf_xbook_error_continue),
                errorStage = BookingErrorStage.MISSING_TERMS_CONDITIONS,
                conditionCodes = errorCodes
        ).let {
            _bookingError.setEvent(it)
        }
    }

    private fun handleInternalError(firstError: Error?) {
        // Builds " (E1, S2)" from code E1 and sub code S2, or " (E1)" without a sub code. It is an
        // empty string when there is no error or no code.
        val codeSuffix = firstError?.code?.let { " ($it${firstError.subCode?.let { ", $it" }.orEmpty()})" }.orEmpty()

        BookingErrorState(
                messageHtml = appContext.getString(R.string.haf_xbook_error_internal, codeSuffix),
                cancelLabel = appContext.getString(R.string.haf_xbook_error_ok),
                errorStage = BookingErrorStage.TRY_AGAIN_LATER
        ).let {
            _bookingError.setEvent(it)
        }
    }

    /**
     * Looks up a string resource named haf_xbook_provider_ plus the provider id. getIdentifier
     * returns 0 when none exists, which falls back to "UNKNOWN". Being lazy, it keeps the first
     * id's name even if offerRequestDto changes later.
     */
    private val providerName: String by lazy {
        appContext.resources.getIdentifier("haf_xbook_provider_${offerRequestDto.providerId}", "string", appContext.packageName).takeIf { it > 0 }?.let {
            appContext.getString(it)
        } ?: "UNKNOWN"
    }

    /**
     * Unlike providerName, this is recomputed on each read, and it is empty when the provider has
     * no such resource.
     */
    private val termsAndConditionsUrl: String
        get() = appContext.resources.getIdentifier("haf_xbook_url_agb_${offerRequestDto.providerId}", "string", appContext.packageName).takeIf { it > 0 }?.let {
            appContext.getString(it)
        }.orEmpty()

    /**
     * Picks one handler by priority: FAILED_TO_CALL_XBOOK first, then the misc codes, then stages
     * 2, 3 and 4. A response holding both a stage-2 and a stage-4 code therefore shows only stage
     * 2. Codes are collected from all errors, and null codes are skipped.
     */
    private fun handleExternalError(exception: BookingService.BookingException) {
        val errorsDto = exception.error ?: return handleError(exception)
        val errorCodes = errorsDto.errors.mapNotNull { it.code }

        when {
            // order requests
            errorCodes.contains(FAILED_TO_CALL_XBOOK) -> {
                // first would throw on no match, but errorCodes contained this code, so a match
                // exists.
                val externalError = getExternalError(errorsDto, FAILED_TO_CALL_XBOOK)
                if (externalError.subCode == BOOKEE_NOT_AVAILABLE) {
                    handleError(exception)
                } else {
                    val orderError = externalError.asOrderError()
                    // An ILLEGAL_PARAMETER_IN_REQUEST order error whose message contains "pin"
                    // (case-sensitive) is mapped to the PIN prompt.
                    if (orderError?.code == ILLEGAL_PARAMETER_IN_REQUEST && orderError.message?.contains("pin") == true) {
                        handleWrongParameter()
                    } else {
                        // The sub code selects a more specific string when such a resource exists.
                        handleNamedExternalError(FAILED_TO_CALL_XBOOK, externalError.subCode)
                    }
                }
            }
            // misc
            errorCodes.contains(MISSING_PROVIDER_APPROVAL) -> handleNamedExternalError(MISSING_PROVIDER_APPROVAL)
            errorCodes.contains(CUSTOMER_BLOCKED) -> handleNamedExternalError(CUSTOMER_BLOCKED)
            errorCodes.contains(TERMS_AND_CONDITION_HAS_NO_LAST_CHANGED_DATE) -> handleErrorStage1()
            // stages
            errorCodes.contains(AGE_VALIDATION_FAILED) || errorCodes.contains(PAYMENT_DATA_MISSING) -> handleErrorStage2(errorCodes)
            errorCodes.contains(DRIVERS_LICENSE_VALIDATION_FAILED) || errorCodes.contains(PASSPORT_VALIDATION_FAILED) -> handleErrorStage3(errorCodes)
            errorCodes.contains(TERMS_AND_CONDITION_NOT_ACCEPTED) || errorCodes.contains(DATA_TRANSFER_NOT_ACCEPTED) -> handleErrorStage4(errorCodes)
            else -> handleError(exception)
        }
    }

    private fun getExternalError(errorDto: ErrorDto, code: String): Error = errorDto.errors.first { it.code == code }

    /**
     * A single error that isExternalError rejects is enough to send handleOrderRequestError down
     * the internal path.
     */
    private fun ErrorDto.hasInternalErrors(): Boolean = errors.any { !isExternalError(it) }

    private fun ErrorDto.firstInternalError(): Error? = errors.firstOrNull { !isExternalError(it) }

    /**
     * Sets no button labels, only the MISSING_PIN stage.
     */
    private fun handleWrongParameter() = BookingErrorState(
            messageHtml = appContext.getString(R.string.haf_xbook_error_general),
            errorStage = BookingErrorStage.MISSING_PIN
    ).let { _bookingError.setEvent(it) }

    /**
     * The resource name is haf_xbook_error_ plus the reason, plus "_" and the sub code when
     * present; e.g. CUSTOMER_BLOCKED gives haf_xbook_error_CUSTOMER_BLOCKED. A missing resource
     * (id 0) falls back to the general error.
     */
    private fun handleNamedExternalError(reason: String? = null, subCode: String? = null) = BookingErrorState(
            messageHtml = appContext.getString(
                    appContext.resources.getIdentifier("haf_xbook_error_$reason${subCode?.let { "_$it" }.orEmpty()}", "string", appContext.packageName).takeIf { it != 0 } ?: R.string.haf_xbook_error_general
            ),
            cancelLabel = appContext.getString(R.string.haf_xbook_error_ok),
            errorStage = BookingErrorStage.TRY_AGAIN_LATER
    ).let {
        _bookingError.setEvent(it)
    }

    // The sub code of an external error may carry a JSON-encoded order error.
    private fun Error.asOrderError(): OrderError? = try {
        // Sub codes that are not valid JSON for OrderError come back as null instead of throwing.
        subCode?.let { json.decodeFromString<OrderError?>(it) }
    } catch (e: SerializationException) {
        null
    }

    /**
     * A FAILED_TO_CALL_XBOOK error is external only for the listed sub codes, or when its sub code
     * decodes to an order error with ILLEGAL_PARAMETER_IN_REQUEST. Other errors are external when
     * their code is one of the named codes that handleExternalError dispatches.
     */
    private fun isExternalError(error: Error): Boolean = if (error.code == FAILED_TO_CALL_XBOOK) {
        when (error.subCode) {
            BOOKEE_NOT_AVAILABLE,
            BOOKEE_LIMIT_REACHED,
            LOCATION_NOT_ACCEPTABLE_FOR_BOOKEE,
            ILLEGAL_PARAMETER_IN_REQUEST -> true

            else -> {
                val orderError = error.asOrderError()
                orderError?.code == ILLEGAL_PARAMETER_IN_REQUEST
            }
        }
    } else (error.code == MISSING_PROVIDER_APPROVAL
            || error.code == CUSTOMER_BLOCKED
            || error.code == AGE_VALIDATION_FAILED
            || error.code == DATA_TRANSFER_NOT_ACCEPTED
            || error.code == DRIVERS_LICENSE_VALIDATION_FAILED
            || error.code == PASSPORT_VALIDATION_FAILED
            || error.code == PAYMENT_DATA_MISSING
            || error.code == TERMS_AND_CONDITION_NOT_ACCEPTED
            || error.code == TERMS_AND_CONDITION_HAS_NO_LAST_CHANGED_DATE)

    /**
     * Recomputed from the base class's loading and error streams through ErrorVisibilityMapper.
     */
    val errorVisible: LiveData<Boolean> = multiMapLiveData(loading, error, ErrorVisibilityMapper)
}
