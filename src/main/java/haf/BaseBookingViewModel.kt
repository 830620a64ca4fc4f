/*
 * The common base of the booking view models. It holds the booking service, a loading flag that
 * launchWithLoadingIndicator raises for the length of a block, and the last error as a one-time
 * Event that handleError sets from a text, an exception or a Failure.
 */
package haf

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import de.talnolor.booking.service.BookingService
import de.talnolor.utils.Result
import de.talnolor.utils.livedata.Event
import de.talnolor.utils.livedata.setEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The booking view models' base: the service, a loading flag while a call runs, and the last error
 * message as a one-time event.
 */
abstract class BaseBookingViewModel(application: Application, val service: BookingService) : AndroidViewModel(application) {

    /**
     * The application as a Context; it lives as long as the app, unlike an activity.
     */
    val appContext: Context
        get() = getApplication()

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    /**
     * Uses setValue, so it has to be called on the main thread.
     */
    fun handleError(message: String) {
        _error.setEvent(message)
    }

    /**
     * An exception without a message is shown through its toString, which names its class.
     */
    fun handleError(exception: Exception) = handleError(exception.message ?: exception.toString())

    fun handleError(failure: Result.Failure) = handleError(failure.exception)

    open fun resetError() {
        // Observers receive null, not an Event, so they must accept a null value.
        _error.value = null
    }

    /** Runs [block] in the view model's scope with [loading] true until it ends. */
    fun launchWithLoadingIndicator(block: suspend () -> Unit): Job = viewModelScope.launch {
        // viewModelScope runs on the main dispatcher, so the LiveData can be set directly.
        _loading.value = true
        try {
            block()
        } finally {
            // Runs on a normal end, on an exception and on cancellation, such as when the view
            // model is cleared.
            _loading.value = false
        }
    }
}
