/*
 * Builds the journey screen and shows it. create copies the caller's bundle and then writes the
 * journey's name and direction over it. JourneyScreen reads those two keys back for its title and
 * for a single text view.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.talnolor.data.Journey

/** Creates the screen that shows a journey. */
object JourneyIntents {

    /** [arguments], if given, are added to the screen's arguments. */
    @JvmStatic
    fun create(context: Context, journey: Journey, arguments: Bundle?): BaseScreenFragment =
        JourneyScreen().apply {
            this.arguments = Bundle().apply {
                // This copy comes first, so a NAME or DIRECTION key in arguments is overwritten by
                // the journey's own values.
                arguments?.let { putAll(it) }
                putString(JourneyScreen.NAME, journey.name)
                putString(JourneyScreen.DIRECTION, journey.direction)
            }
        }
}

/** Shows a journey's line and direction. */
class JourneyScreen : BaseScreenFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(requireArguments().getString(NAME))
        isSubScreen = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        return TextView(requireContext()).apply {
            textSize = 20f
            setPadding(32, 32, 32, 32)
            // Example: name "S1" and direction "Airport" give "S1" and "→ Airport" on two lines;
            // with no direction, only the name shows.
            text = listOfNotNull(args.getString(NAME), args.getString(DIRECTION)?.let { "→ $it" }).joinToString("\n")
        }
    }

    companion object {
        const val NAME = "JourneyScreen.name"
        const val DIRECTION = "JourneyScreen.direction"
    }
}
