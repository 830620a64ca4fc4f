package de.talnolor.booking.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import de.talnolor.booking.service.BookingService
import de.talnolor.booking.service.GefosOfferRequestProperties
import de.talnolor.booking.service.GeoLocation
import de.talnolor.booking.service.OperationDto
import de.talnolor.booking.service.TierOfferContext
import de.talnolor.booking.service.UsageDto
import de.talnolor.booking.service.descriptor
import de.talnolor.booking.service.state
import de.talnolor.booking.service.title
import de.talnolor.utils.Result
import de.talnolor.utils.concurrency.ControlledRunner
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.multiMapLiveData
import haf.BaseBookingViewModel
import haf.BookingContext
import haf.BookingStatus
import haf.CollectionUtils
import haf.ComputedMediatorLiveData
import haf.CurrentTime
import haf.DateParser
import haf.LiveDataTransformations
import haf.Mapper
import haf.OperationResult
import haf.OperationRunner
import haf.OperationTypeFilter
import haf.OrderWrapper
import haf.PriceInfo
import haf.ProviderContactHolder
import haf.TimedBookingProperties
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Provides the logic for a page that displays details of some booking, activity or ticket.
 *
 * @param application The application context.
 * @param service     The service that provides access to the server side booking logic.
 */
open class BookingDetailsViewModel(application: Application, service: BookingService) :
    BaseBookingViewModel(application, service) {

    /**
     * Formats the texts shown for the usage. There is none by default.
     */
    protected open val formatter: BookingContext?
        // Without a formatter, all formatted texts are null. routeLabel then falls back to an
        // empty string.
        get() = null

    private var bookingNumber: String? = null
    /**
     * A non-null job means updates were started. setOrder uses this to decide whether to restart
     * them.
     */
    private var updateJob: Job? = null

    val usageData = MutableLiveData<UsageDto?>()
    protected val orderData = MutableLiveData<OrderWrapper?>()

    private val usageRunner = ControlledRunner<Unit>()
    private val operationsRunner = ControlledRunner<Unit>()

    /**
     * The state of the booking, i.e. whether it is active, past or still unknown.
     */
    private val _bookingState = MutableLiveData<BookingState>()
    /**
     * This is exposed read-only. Only updateUsage writes the state.
     */
    val bookingStateLiveData: LiveData<BookingState> = _bookingState

    /**
     * The status of the usage.
     */
    val usageState = MutableLiveData<BookingStatus>()

    /**
     * Details about the booking (e.g. the price, if available).
     */
    private val bookingInfo = MutableLiveData<PriceInfo?>()

    /**
     * Currently available operations for this booking. Can be used to get more details on possible UI features.
     */
    val availableOperations = MutableLiveData<List<String>?>()

    /**
     * Whether an operation is currently being run and no new operations can be run.
     */
    private val operationRunning = MutableLiveData(false)

    /**
     * True if there is any operation executable now.
     */
    val hasOperations = LiveDataTransformations.map(availableOperations, HasItemsMapper)

    val errorEvent = MutableLiveData<Event<Unit>>()

    /**
     * The phone number of the provider, or an empty string if there is none.
     */
    val providerPhone = LiveDataTransformations.map(orderData, ProviderPhoneMapper)

    /**
     * The status of the usage.
     */
    val usageStatus = LiveDataTransformations.map(usageData) { it?.state }

    /**
     * Whether the status of the usage is set and not blank.
     */
    val usageStatusHasId = LiveDataTransformations.map(usageData) { it?.state?.let { status -> !status.isBlank() } }

    /**
     * The title for the usage.
     */
    val usageTitle = LiveDataTransformations.map(usageData) {
        // The title is null whenever no formatter is provided, even if the usage has a title.
        formatter?.formatTitle(it?.title)
    }

    /**
     * Whether a title for the usage is defined.
     */
    val usageStatusHasTitle = LiveDataTransformations.map(usageData) { it?.title?.let { title -> !title.isBlank() } }

    val tariffText = LiveDataTransformations.map(orderData) { getTariffText(it) }

    /**
     * By default, no tariff is known. In that case tariffText holds an empty
     * string.
     */
    protected open fun getTariffText(order: OrderWrapper?): String? {
        return ""
    }

    /**
     * The formatted price of the usage.
     */
    val priceLabel = multiMapLiveData(bookingInfo, bookingStateLiveData) { price, _ ->
        formatter?.formatPrice(price?.amount, price?.currency)
    }

    /**
     * The elapsed time of the usage in seconds since its start. It never decreases.
     */
    private val elapsedSecondsData = MutableLiveData<Int?>()
    /**
     * The source holds seconds from runElapsedTimeLoop, and the formatter receives them unchanged.
     */
    val elapsedTime: LiveData<String?> = LiveDataTransformations.map(elapsedSecondsData) {
        formatter?.formatElapsedTime(it)
    }

    /**
     * The start time in milliseconds of the usage.
     */
    private val _startTime = MutableLiveData<Long?>()
    val startTime: LiveData<Long?> = _startTime

    /**
     * The end time in milliseconds of the usage.
     */
    private val _endTime = MutableLiveData<Long?>()
    val endTime: LiveData<Long?> = _endTime

    /**
     * Whether the user has access to the application's complete functionality.
     */
    open val isEnabled = true

    /**
     * The formatted duration of the usage in minutes, or an empty string.
     */
    val routeLabel: LiveData<String>

    /**
     * The start and end location of the usage or the offer.
     */
    val routeLocations: LiveData<Pair<GeoLocation?, GeoLocation?>?>

    init {
        // These derived sources are shared by routeLabel and routeLocations. That is why both
        // properties are assigned here in init.
        val usageProperties = LiveDataTransformations.map(usageData) { it?.descriptor?.properties }
        val offerRequestProperties = LiveDataTransformations.map(orderData) { it?.orderResponse?.items?.firstOrNull()?.getOrderItemOffer()?.requestProperties }

        // The result is an empty string when the properties are not timed, a time fails to parse,
        // or no formatter exists.
        routeLabel = multiMapLiveData(usageProperties, bookingStateLiveData) { properties, _ ->
            when (properties) {
                is TimedBookingProperties -> {
                    val start = DateParser.parseMillis(properties.startTime)
                    val end = DateParser.parseMillis(properties.endTime)

                    // The duration is rounded up to the next minute.
                    val minutes = if (start != null && end != null)
                        // One minute less 1 ms is added before truncating to whole minutes, so a span
                        // of 270 000 ms gives 329 999 ms, which is 5 minutes, and exactly 5 minutes
                        // stay 5. An end before the start is clamped to 0 rather than going negative.
                        max(end - start + 60 * 1000L - 1, 0L) / 1000 / 60
                    else null

                    formatter?.formatDuration(minutes?.toInt())
                }
                else -> null
            } ?: ""
        }

        routeLocations = multiMapLiveData(
                bookingStateLiveData,
                usageProperties,
                offerRequestProperties
        ) { state, properties, request ->
            when {
                // For past rides, use the usage data.
                state == BookingState.PAST && properties is TimedBookingProperties -> {
                    Pair(properties.startLocation, properties.endLocation)
                }
                // In other cases, use the offer data.
                state != BookingState.PAST && request is GefosOfferRequestProperties -> {
                    Pair(request.origin, request.destination)
                }
                state != BookingState.PAST && request is TierOfferContext -> {
                    // A Tier offer supplies only a single position, so there is no destination.
                    Pair(GeoLocation(request.latitude, request.longitude), null)
                }
                else -> null
            }
        }
    }

    /**
     * Whether the details are loaded without errors, so that they can be shown.
     */
    val loadingState: LiveData<Boolean> = object : ComputedMediatorLiveData<Boolean>() {
        init {
            addSource(orderData) { update() }
            addSource(loading) { update() }
            addSource(error) { update() }
        }

        override fun update() {
            // This is true only after loading has finished, meaning the value is false and not
            // merely unset, with no error pending and an order present.
            value = loading.value == false && error.value?.peek() == null && orderData.value != null
        }
    }

    /**
     * Whether the UI encounters errors so that an indicator should be shown as well as a retry button.
     */
    val errorState: LiveData<Boolean> = object : ComputedMediatorLiveData<Boolean>() {
        init {
            addSource(loading) { update() }
            addSource(error) { update() }
        }

        override fun update() {
            // An error is signalled only once loading has finished. While a reload runs, the retry
            // indicator is hidden.
            value = loading.value == false && error.value?.peek() != null
        }
    }

    /**
     * Whether the usage can be started.
     */
    val canStartUsage = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("START_USAGE"))

    /**
     * Whether the usage can be paused.
     */
    val canPauseUsage = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("PAUSE_USAGE"))

    /**
     * Whether the usage can be resumed after a pause.
     */
    val canResumeUsage = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("RESUME_USAGE"))

    /**
     * Whether the usage can be ended.
     */
    val canEndUsage = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("END_USAGE"))

    /**
     * Whether the usage can be canceled.
     */
    val canCancel = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("CANCEL"))

    /**
     * Whether the vehicle or thing can be unlocked that the usage represents.
     */
    val canUnlockVehicle = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("UNLOCK_VEHICLE"))

    /**
     * Whether the already completed booking can be reopened to continue its usage.
     */
    val canReopen = multiMapLiveData(availableOperations, operationRunning, OperationTypeFilter("REOPEN"))

    /**
     * Reloads the order details for the current business id, if there is one.
     */
    fun requestDetails() {
        // Before setOrder has assigned a business id, this does nothing.
        bookingNumber?.let {
            launchWithLoadingIndicator {
                fetchOrder(it)
            }
        }
    }

    /**
     * Retrieves the order for the provided business id.
     *
     * @param businessId The business id, identifying the order.
     */
    protected open suspend fun fetchOrder(businessId: String) {
        loadOrder(businessId)
    }

    /**
     * Assigns a new order and also the business id. Running updates are restarted.
     *
     * @param order The order.
     */
    fun setOrder(order: OrderWrapper) {
        orderData.value = order
        // The business id is taken from every new order, so later requestDetails calls reload this
        // order.
        bookingNumber = order.businessId

        // Updates restart only if they were started before. A new order alone never starts
        // polling.
        if (updateJob != null) {
            startUpdates()
        }
    }

    /**
     * Applies the provided usage data to the UI.
     */
    protected open fun applyUsage(usage: UsageDto?) {
        usageData.value = usage
        // The cast yields null for usages whose properties are not TimedBookingProperties.
        _startTime.value = DateParser.parseMillis((usage?.descriptor?.properties as? TimedBookingProperties)?.startTime)
        _endTime.value = DateParser.parseMillis((usage?.descriptor?.properties as? TimedBookingProperties)?.endTime)
    }

    /**
     * Starts regularly updating the usage, the available operations and the elapsed time. Previously started updates
     * are canceled.
     */
    fun startUpdates() {
        val previous = updateJob
        // The previous job is read before updateJob is replaced. The new job cancels it and waits
        // for it to finish before starting its own loops, so two update loops never write the same
        // LiveData at once.
        updateJob = viewModelScope.launch {
            previous?.cancel()
            previous?.join()
            coroutineScope {
                // Start all the coroutines that shall be regularly executed.
                launch {
                    runUpdateLoop()
                }
                launch {
                    runElapsedTimeLoop()
                }
            }
        }
    }

    /**
     * Reruns the booking order details request.
     */
    protected suspend fun loadOrder(bookingNumber: String) {
        // The earlier error is cleared first, so a successful retry does not keep showing it.
        resetError()
        when (val result = service.getOrder(bookingNumber)) {
            is Result.Failure -> handleError(result)
            is Result.Success -> setOrder(OrderWrapper(result.data))
        }
    }

    /**
     * Reloads the list of possible operations.
     */
    private suspend fun updateAvailableOperations() {
        orderData.value?.orderId?.let { id ->
            operationsRunner.cancelPreviousThenRun {
                val result = service.getOperations(id)
                if (result is Result.Success) {
                    // A failed request leaves the previous list in place. A null operations list
                    // becomes null, which hasOperations maps to false.
                    availableOperations.value = result.data.operations?.mapNotNull { it.type }
                }
            }
        }
    }

    /**
     * Periodically reloads all details.
     */
    private suspend fun runUpdateLoop() {
        // The loop ends once updateUsage reports PAST. A failed usage request sets UNKNOWN, so
        // polling continues after errors.
        while (bookingStateLiveData.value != BookingState.PAST) {
            updateAvailableOperations()
            updateUsage()
            delay(10000L)
        }
    }

    /**
     * Periodically recalculates the time in seconds that has elapsed since the start of the usage.
     */
    private suspend fun runElapsedTimeLoop() {
        // This stops together with the update loop once the booking is PAST. The last reported
        // value is then kept.
        while (bookingStateLiveData.value != BookingState.PAST) {
            // Calculate the elapsed time.
            _startTime.value?.let { start ->
                val difference = CurrentTime().timeInMillis - start
                // Division truncates, so 1 999 ms counts as 1 second.
                val seconds = (difference / 1000).toInt()

                // Report the time if it's larger than the least value so far. This way, we make sure that the user
                // doesn't see values scrolling backwards.
                val least = elapsedSecondsData.value ?: 0
                // When nothing has been reported yet, the floor is 0. This means a start time in
                // the future, which gives negative seconds, is never shown.
                if (seconds >= least) {
                    elapsedSecondsData.value = seconds
                }
            }

            // Wait with this calculation until some amount of time has elapsed.
            delay(1000)
        }
    }

    /**
     * Triggers an operation and updates the status of pending operations while doing this.
     */
    fun executeOperation(operation: OperationDto) {
        var success = false
        var error: Throwable? = null
        // Without a loaded order id, no operation is started and onOperationResult is not called.
        val id = orderData.value?.orderId ?: return

        viewModelScope.launch {
            try {
                operationRunning.value = true
                OperationRunner.execute(service, id, operation)
                success = true
                // Operations and the usage are reloaded only after success, so the result's handler
                // reads the usage that the operation left. On failure, the previous list stays.
                updateAvailableOperations()
                updateUsage()
            } catch (e: Exception) {
                success = false
                error = e
            } finally {
                // This is reset in finally so the can* flags become usable again even when the
                // operation throws.
                operationRunning.value = false
                onOperationResult(OperationResult(operation.operationId, success, error))
            }
            // This runs after the result was reported, whether the operation succeeded or not.
            updateUsage()
        }
    }

    /**
     * Subclasses might react to the results of operations.
     *
     * @param operationResult The result of the operation.
     */
    protected open fun onOperationResult(operationResult: OperationResult) {

    }

    /**
     * Loads the usage data from the server.
     */
    suspend fun updateUsage() {
        orderData.value?.orderId?.let { id ->
            usageRunner.cancelPreviousThenRun {
                // This stays UNKNOWN on failure, so a failed request also clears the usage and
                // resets the state.
                var bookingState = BookingState.UNKNOWN

                when (val result = service.getUsage(id)) {
                    is Result.Success -> {
                        // Only these server states are mapped. Any other value counts as UNKNOWN.
                        bookingState = when (result.data.state) {
                            "USAGE_ENDED",
                            "USAGE_ENDED_AND_PRICE_AVAILABLE" -> {
                                BookingState.PAST
                            }
                            "IN_USE" -> {
                                BookingState.ACTIVE
                            }
                            else -> {
                                BookingState.UNKNOWN
                            }
                        }

                        usageState.value = BookingStatus.from(result.data)
                        _bookingState.value = bookingState
                        bookingInfo.value = PriceInfo(result.data.descriptor?.price)
                        applyUsage(result.data)
                    }
                    is Result.Failure -> {
                        // A failure clears the usage via applyUsage(null) but keeps the last price
                        // and usage status.
                        _bookingState.value = bookingState
                        applyUsage(null)
                    }
                }
            }
        }
    }

    enum class BookingState {
        UNKNOWN,
        ACTIVE,
        PAST
    }

    companion object
}

private object HasItemsMapper : Mapper<List<String>?, Boolean> {
    override fun apply(t: List<String>?): Boolean {
        // Both null and an empty list count as having no operations.
        return t != null && t.size > 0
    }
}

private object ProviderPhoneMapper : Mapper<OrderWrapper?, String> {
    override fun apply(t: OrderWrapper?): String {
        // Only the first order item is consulted. Without items or a contact holder, the phone is
        // an empty string.
        val holder = t?.let { CollectionUtils.firstOrNull(it.orderResponse.items) }
            ?.getBookingInformation()?.properties as? ProviderContactHolder
        return holder?.providerContact?.supportHotline ?: ""
    }
}
