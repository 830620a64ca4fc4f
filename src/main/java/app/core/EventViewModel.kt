/*
 * Loads the events of a date through HciClient and publishes them as LiveData for the events
 * screen. Any change of date or category starts a fresh load, which cancels the one still running.
 * Each load first fetches all events of the date to derive the category list, then fetches again
 * filtered when a category is chosen. Offline state, empty answers and server or I/O failures end
 * up in errorRequest, with the list cleared on failure.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import de.talnolor.hci.model.HCIEvent
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest_EventList
import de.talnolor.hci.model.HCIServiceResult_EventList
import de.talnolor.net.hci.HciClient
import de.talnolor.utils.AppUtils
import haf.HciException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.IOException
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** A category in the event filter (id, name), or an entry of the event list with its [event]. */
data class EventGroup(val id: String, val name: String?, val event: HCIEvent? = null)

/** The day whose events are shown. */
class DateSelection(val date: LocalDate) {
    /** The date as the HCI service takes it. */
    val hciDate: String get() = date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
}

/** Why a request brought no list; [message] is the server's own text. */
class ResponseError(val type: ResponseErrorType, val message: String? = null) {
    enum class ResponseErrorType { RESPONSE_EMPTY, DEVICE_OFFLINE, SERVER }
}

/**
 * The events of the selected date, of the selected category or all, loaded through the HCI
 * client; the first load starts on creation.
 */
class EventViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts on today, so the load in init has a date.
     */
    val selectedDate = MutableLiveData(DateSelection(LocalDate.now()))
    /** The category id, null for all events. */
    val selectedEventCategory = MutableLiveData<String?>(null)
    val eventGroups = MutableLiveData<List<EventGroup>?>()
    /** True while loading. */
    val isLoading = MutableLiveData(false)
    val errorRequest = MutableLiveData<ResponseError?>()
    /** The ids of the categories that have events on the selected date. */
    val categories = MutableLiveData<List<String>>()
    /**
     * The running load, kept so the next load can cancel it.
     */
    private var loading: Job? = null

    init {
        loadEvents()
    }

    fun selectDate(date: DateSelection) {
        selectedDate.value = date
        loadEvents()
    }

    fun selectCategory(id: String?) {
        selectedEventCategory.value = id
        loadEvents()
    }

    /** A newer load replaces one still running. */
    fun loadEvents() {
        val app = getApplication<Application>()
        loading?.cancel()
        errorRequest.value = null
        // When offline no request is made: the list is cleared and the error is set at once.
        if (!AppUtils.isDeviceOnline(app)) {
            eventGroups.value = null
            errorRequest.value = ResponseError(ResponseError.ResponseErrorType.DEVICE_OFFLINE)
            return
        }
        val date = selectedDate.value!!.hciDate
        // Date and category are read before launching, so the coroutine uses the values of this
        // call even if they change meanwhile.
        val category = selectedEventCategory.value
        isLoading.value = true
        loading = viewModelScope.launch {
            try {
                val client = HciClient(app)
                val all = client.execute<HCIServiceResult_EventList>(HCIServiceMethod.EventList, HCIServiceRequest_EventList(date)).eventL
                // Categories always come from the unfiltered list, so the filter still offers
                // every category of the day while one is chosen.
                categories.value = all.mapNotNull { it.cat }.distinct()
                val events = if (category == null) all
                else client.execute<HCIServiceResult_EventList>(HCIServiceMethod.EventList, HCIServiceRequest_EventList(date, category)).eventL
                eventGroups.value = events.map { EventGroup(it.id.orEmpty(), it.name, it) }
                // An empty answer still publishes an empty list, with RESPONSE_EMPTY beside it.
                if (events.isEmpty()) errorRequest.value = ResponseError(ResponseError.ResponseErrorType.RESPONSE_EMPTY)
            } catch (e: HciException) {
                // Only HciException and IOException are turned into a SERVER error; any other
                // exception leaves the coroutine.
                failed(e)
            } catch (e: IOException) {
                failed(e)
            }
            // Reached after a success or a handled failure.
            isLoading.value = false
        }
    }

    private fun failed(e: Exception) {
        eventGroups.value = null
        errorRequest.value = ResponseError(ResponseError.ResponseErrorType.SERVER, e.message)
    }
}
