/*
 * Builds a LocationPickerFragment with LocationPickerArguments taken from the given LocationInput
 * and stored preferences, attaches both under the caller's result key, and navigates to it. Both
 * pickers share this flow and differ in title, start flag, the number passed to attach and one
 * extra flag each.
 */
package app.core

import android.content.Context
import de.talnolor.android.R

// Opens the location pickers for the start and the target of a request.
object LocationInputNavigation {

    @JvmStatic
    fun showStartPicker(
        context: Context,
        viewNavigation: ViewNavigation,
        locationInput: LocationInput?,
        extendedMode: Boolean,
        fragmentResultKey: String
    ) {
        val fragment = LocationPickerFragment()
        val arguments = LocationPickerArguments()
        val title = context.getString(R.string.haf_hint_start)
        // The picker offers the current position unless the preference is set to false, since it
        // defaults to true.
        arguments.currentPosition = PreferenceHolder.instance.get("REQUEST_START_CURRENT_POS", true)
        // The name is skipped for a current-position start. A null input or start has a null type,
        // so text is then set to null.
        if (locationInput?.start?.type != LocationType.CURRENT_POS) {
            arguments.text = locationInput?.start?.name
        }
        arguments.hint = title
        arguments.extendedMode = extendedMode
        arguments.isStart = true
        // Unresolved input stays disallowed unless the preference enables it.
        arguments.allowUnresolved = PreferenceHolder.instance.get("REQUEST_ALLOW_UNRESOLVED_INPUT", false)
        LocationPickerFragments.attach(fragment, arguments, fragmentResultKey, 100)
        fragment.setTitle(title)
        viewNavigation.navigate(fragment, 7)
    }

    @JvmStatic
    fun showTargetPicker(
        context: Context,
        viewNavigation: ViewNavigation,
        locationInput: LocationInput?,
        extendedMode: Boolean,
        fragmentResultKey: String
    ) {
        val fragment = LocationPickerFragment()
        val arguments = LocationPickerArguments()
        val title = context.getString(R.string.haf_hint_target)
        // hasVia is true only when the input already holds a via location.
        arguments.setHasVia(locationInput?.via != null)
        // As with the start, a current-position target leaves text unset, and a null input gives
        // null text.
        if (locationInput?.target?.type != LocationType.CURRENT_POS) {
            arguments.text = locationInput?.target?.name
        }
        arguments.hint = title
        arguments.extendedMode = extendedMode
        arguments.isStart = false
        arguments.allowUnresolved = PreferenceHolder.instance.get("REQUEST_ALLOW_UNRESOLVED_INPUT", false)
        LocationPickerFragments.attach(fragment, arguments, fragmentResultKey, 200)
        fragment.setTitle(title)
        viewNavigation.navigate(fragment, 7)
    }
}
