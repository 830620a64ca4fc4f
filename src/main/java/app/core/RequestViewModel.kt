/*
 * Holds the dial screen's state: the favourite candidates, the current request, a busy flag and
 * the search outcome. runConnectionSearch records the request, clears the previous outcome and
 * validates the request. When it passes, or when no validator is set, it sends a trip search to
 * the HCI server and stores either the connections or the failure. The outcome lives in the shared
 * RequestParamsStore, so every instance of this view model sees the same one.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.talnolor.data.Location
import de.talnolor.data.history.SmartLocationCandidate
import de.talnolor.data.history.SmartLocationStore
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.hci.model.HCIConnection
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest_TripSearch
import de.talnolor.hci.model.HCIServiceResult_TripSearch
import de.talnolor.net.hci.HciClient

/**
 * The connection request of the dial screen: its candidates, the request being validated and the
 * connections the HCI server finds for it.
 */
class RequestViewModel(application: Application) : AndroidViewModel(application) {

    /** The dial's favourite locations, read again each time a screen starts observing them. */
    val candidates: LiveData<List<SmartLocationCandidate>> = object : LiveData<List<SmartLocationCandidate>>() {
        override fun onActive() {
            value = SmartLocationStore(application).getLocations().map(::SmartLocationCandidate)
        }
    }

    val requestParams = MutableLiveData<RequestParams>()

    /** True while a request is validated and sent. */
    val requestState = MutableLiveData(false)

    val requestParamsStore = RequestParamsStore

    /** The outcome of the last search, null while it runs. */
    val requestResult: LiveData<Result<List<HCIConnection>>?> get() = requestParamsStore.result

    /** Checks each request before it is sent; its callback hands a valid request on. */
    var requestValidator: RequestValidator? = null

    /**
     * Sets LiveData values directly, so it must run on the main thread.
     */
    suspend fun runConnectionSearch(start: Location?, target: Location?) {
        val params = TalnolorConnectionRequestParams(start, target)
        requestParams.value = params
        requestParamsStore.result.value = null
        requestState.value = true
        // A null validator gives null, which is not false, so the search then runs unvalidated. A
        // failed validation leaves the result null.
        if (requestValidator?.validate(params) != false) {
            requestParamsStore.result.value = runCatching {
                // With no validator, a missing start or target makes !! throw, and runCatching
                // turns that into a failure result.
                val search = HCIServiceRequest_TripSearch(listOf(hciLocation(params.start!!)), listOf(hciLocation(params.target!!)))
                HciClient(getApplication()).execute<HCIServiceResult_TripSearch>(HCIServiceMethod.TripSearch, search).outConL
            }
        }
        requestState.value = false
    }

    /**
     * The coordinates are passed in x, y order.
     */
    private fun hciLocation(location: Location) = HCILocation(location.name, HCICoord(location.x, location.y))
}

/** The connection request the result screen shows, and the outcome of its search. */
object RequestParamsStore {

    var params: TalnolorConnectionRequestParams? = null
        private set

    val result = MutableLiveData<Result<List<HCIConnection>>?>()

    fun clear() {
        params = null
    }

    fun set(params: TalnolorConnectionRequestParams) {
        this.params = params
    }
}
