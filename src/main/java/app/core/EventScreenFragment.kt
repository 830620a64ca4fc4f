package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import de.talnolor.android.R
import de.talnolor.hci.model.HCIEvent
import de.talnolor.map.screen.MapScreen
import de.talnolor.utils.EventResourceProvider

/** The events screen: hosts [EventScreen] with its view model. */
class EventScreenFragment : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitle(getString(R.string.haf_events_title))
        val viewModel = ViewModelProvider(this)[EventViewModel::class.java]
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
                    onPlanJourneyClick = { },
                    onShowMapClick = { navigation.navigate(MapScreen(), 0) }
                )
            }
        }
    }

    companion object {
        private const val ARG_NAME = "EventDetail.name"
        private const val ARG_DESCRIPTION = "EventDetail.description"

        fun create(event: HCIEvent) = EventDetailScreen().apply {
            arguments = bundleOf(ARG_NAME to event.name, ARG_DESCRIPTION to event.desc)
        }
    }
}
