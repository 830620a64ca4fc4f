/*
 * Two screens built on Compose. The list screen hosts EventScreen with a fragment-scoped
 * EventViewModel. The detail screen reads name, description and place from the arguments that
 * create() put there. Planning a journey installs a RequestValidator on RequestViewModel, launches
 * a search from the current position, and on validation stores the params in RequestParamsStore
 * and shows DialRequestResult, which reads them from there.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.talnolor.android.R
import de.talnolor.data.Location
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.hci.model.HCIEvent
import de.talnolor.map.screen.MapScreen
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.EventResourceProvider
import de.talnolor.utils.LocationUtils
import de.talnolor.utils.getLocation
import de.talnolor.utils.showToast
import kotlinx.coroutines.launch

/** The events screen: hosts [EventScreen] with its view model. */
class EventScreenFragment : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitle(getString(R.string.haf_events_title))
        // Scoped to this fragment, so the view model and its loaded events survive a rebuilt view.
        val viewModel = ViewModelProvider(this)[EventViewModel::class.java]
        // The provider gets the categories LiveData itself, so it sees the categories of later
        // loads too.
        val provider = EventResourceProvider(requireContext(), viewModel.categories)
        val navigation = TalnolorNavigation.provideTalnolorViewNavigation(this)
        return ComposeView(requireContext()).apply {
            setContent { EventScreen(viewModel, provider, requireActivity(), navigation) }
        }
    }
}

/** An event's detail: its description, and buttons to plan a journey to it and to show the map. */
class EventDetailScreen : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        setTitle(args.getString(ARG_NAME))
        isSubScreen = true
        val navigation = TalnolorNavigation.provideTalnolorViewNavigation(this)
        return ComposeView(requireContext()).apply {
            setContent {
                JourneyEvents(
                    args.getString(ARG_DESCRIPTION),
                    onPlanJourneyClick = { planJourney(args.getLocation(ARG_PLACE), navigation) },
                    // the place is stored as getLocationAsString() in both screens' arguments
                    onShowMapClick = { navigation.navigate(MapScreen().apply { arguments = bundleOf(MapScreen.ARG_PLACE to args.getString(ARG_PLACE)) }, 0) }
                )
            }
        }
    }

    /** Searches from the current position to [place] as the dial screen does, and shows its result screen. */
    private fun planJourney(place: Location?, navigation: ViewNavigation) {
        val viewModel = ViewModelProvider(this)[RequestViewModel::class.java]
        // The validator is set before the search is launched, so this search reports to the
        // callbacks below. An interrupted validation only shows a toast.
        viewModel.requestValidator = RequestValidator(requireContext(), object : RequestValidator.Callback {
            override fun onValidationInterrupted(params: RequestParams, reason: ErrorCode, location: Location?) =
                activity.showToast(ErrorMessageFormatter.formatErrorForOutput(activity, reason, location))

            override fun onValidationComplete(params: RequestParams) {
                // DialRequestResult has no arguments of its own; it reads the params stored here.
                RequestParamsStore.set(params as TalnolorConnectionRequestParams)
                navigation.showView(DialRequestResult(), 7)
            }
        })
        // place may be null when the event had no location.
        viewModel.viewModelScope.launch { viewModel.runConnectionSearch(LocationUtils.createCurrentPosition(requireContext()), place) }
    }

    companion object {
        private const val ARG_NAME = "EventDetail.name"
        private const val ARG_DESCRIPTION = "EventDetail.description"
        private const val ARG_PLACE = "EventDetail.place"

        fun create(event: HCIEvent) = EventDetailScreen().apply {
            // A missing coordinate becomes 0. An event without a location gives a null place.
            val place = event.loc?.let { Location(it.name, it.crd?.x ?: 0, it.crd?.y ?: 0).getLocationAsString() }
            arguments = bundleOf(ARG_NAME to event.name, ARG_DESCRIPTION to event.desc, ARG_PLACE to place)
        }
    }
}
