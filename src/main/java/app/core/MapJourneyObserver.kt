package app.core

import androidx.lifecycle.Observer
import de.talnolor.data.Journey
import de.talnolor.map.screen.MapScreen

/**
 * MapJourneyObserver observes journey changes on a [MapScreen] and navigates
 * to the screen created by [JourneyIntents].
 */
internal class MapJourneyObserver(screen: MapScreen) : Observer<Journey> {

    @JvmField
    val screen: MapScreen

    /**
     * Create an instance to handle navigation for the given screen.
     * @param screen the screen to navigate from.
     */
    init {
        this.screen = screen
    }

    override fun onChanged(journey: Journey) {
        val activity = this.screen.requireActivity()
        val navigation: ViewNavigation = TalnolorNavigation.provideTalnolorViewNavigation(this.screen)
        val journeyScreen = JourneyIntents.create(activity, journey, null)

        navigation.navigate(journeyScreen, 7)
    }
}
