/*
 * Lets one screen ask another for a location and get it back as a fragment result. The caller
 * fills LocationPickerArguments, attach turns them into the picker's bundle together with the
 * result key, and the caller registers under that key with FragmentResults.listen. The picker
 * rebuilds the arguments from its bundle and lists choices as the user types. On a tap it sets the
 * result in its parent fragment manager and pops itself, so the caller must listen through that
 * same fragment manager.
 */
package app.core

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import de.talnolor.data.Location
import de.talnolor.data.history.SmartLocationStore
import de.talnolor.utils.LocationUtils

/** What a location picker offers and shows. */
class LocationPickerArguments {
    var currentPosition = false
    var text: String? = null
    var hint: String? = null
    var extendedMode = false
    var isStart = false
    var allowUnresolved = false
    var hasVia = false
        private set

    fun setHasVia(hasVia: Boolean) {
        this.hasVia = hasVia
    }

    /**
     * These keys match the ones from reads, so all seven fields survive a round trip through a
     * bundle.
     */
    fun toBundle() = bundleOf(
        "currentPosition" to currentPosition, "text" to text, "hint" to hint, "extendedMode" to extendedMode,
        "isStart" to isStart, "allowUnresolved" to allowUnresolved, "hasVia" to hasVia
    )

    companion object {
        // A missing key reads as false or null, so a bundle without these keys yields the
        // defaults.
        fun from(bundle: Bundle) = LocationPickerArguments().apply {
            currentPosition = bundle.getBoolean("currentPosition")
            text = bundle.getString("text")
            hint = bundle.getString("hint")
            extendedMode = bundle.getBoolean("extendedMode")
            isStart = bundle.getBoolean("isStart")
            allowUnresolved = bundle.getBoolean("allowUnresolved")
            hasVia = bundle.getBoolean("hasVia")
        }
    }
}

object LocationPickerFragments {

    /** Gives [fragment] its [arguments]; the picked location is the fragment result [resultKey]. */
    fun attach(fragment: Fragment, arguments: LocationPickerArguments, resultKey: String, requestCode: Int) {
        // The result key and request code go into the same bundle as the arguments; pick reads the
        // result key back from it.
        fragment.arguments = arguments.toBundle().apply {
            putString(RESULT_KEY, resultKey)
            putInt(REQUEST_CODE, requestCode)
        }
    }

    const val RESULT_KEY = "LocationSearch.ResultKey"
    const val REQUEST_CODE = "LocationSearch.RequestCode"
    const val RESULT_LOCATION = "LocationSearch.ResultLocation"
}

/**
 * listen registers on the parent fragment manager, the same one the picker sets its result on; a
 * later listener for the same key replaces the earlier one.
 */
object FragmentResults {

    /** Hands [fragment] the results set under [requestKey] while it is started. */
    fun listen(fragment: Fragment, requestKey: String, listener: FragmentResultListener) =
        fragment.parentFragmentManager.setFragmentResultListener(requestKey, fragment, listener)
}

/**
 * Picks a location: the current position (if offered) and the dial's favourites, narrowed by the
 * typed text; typed text that matches none is taken as it is where unresolved input is allowed.
 * The pick is sent as fragment result and the picker closes.
 */
class LocationPickerFragment : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = LocationPickerArguments.from(requireArguments())
        val choices = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val input = EditText(requireContext()).apply {
            hint = arguments.hint
            setText(arguments.text)
        }
        fun showChoices() {
            val typed = input.text.toString()
            // A fresh store is read on every call. Matching ignores case, and empty typed text
            // matches every favourite.
            val favorites = SmartLocationStore(requireContext()).getLocations().filter { it.name.orEmpty().contains(typed, true) }
            choices.removeAllViews()
            // Choices come in this order: the current position first, when offered; then the
            // matching favourites; then the typed text itself, only if unresolved input is
            // allowed, the text is not blank and no favourite matched. Example: typing "xyz" with
            // no match gives one entry named "xyz".
            listOfNotNull(
                LocationUtils.createCurrentPosition(requireContext()).takeIf { arguments.currentPosition },
                *favorites.toTypedArray(),
                Location(typed).takeIf { arguments.allowUnresolved && typed.isNotBlank() && favorites.isEmpty() }
            ).forEach { location ->
                choices.addView(TextView(requireContext()).apply {
                    text = location.name
                    textSize = 18f
                    setPadding(24, 24, 24, 24)
                    setOnClickListener { pick(location) }
                })
            }
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit rebuilds the whole list of choices.
            override fun afterTextChanged(s: Editable?) = showChoices()
        })
        // Fills the list once for the initial text, because setText ran before the watcher was
        // added.
        showChoices()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(ScrollView(requireContext()).apply { addView(choices) })
        }
    }

    private fun pick(location: Location) {
        // Needs the result key that LocationPickerFragments.attach sets; without it the !! throws.
        // The location is sent in its string form under RESULT_LOCATION.
        parentFragmentManager.setFragmentResult(
            requireArguments().getString(LocationPickerFragments.RESULT_KEY)!!,
            bundleOf(LocationPickerFragments.RESULT_LOCATION to location.getLocationAsString())
        )
        // Popping after the result is set closes the picker and returns to the previous back stack
        // entry.
        parentFragmentManager.popBackStack()
    }
}
