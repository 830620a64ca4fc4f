package app.core

import androidx.fragment.app.Fragment

/**
 * Opens screens. The activity that hosts the screens implements it.
 */
interface ViewNavigation {

    /** Shows [fragment] in place of the current screen; back returns to the current one. */
    fun navigate(fragment: Fragment, flags: Int)

    /** The same as [navigate]. */
    fun showView(fragment: Fragment, flags: Int) = navigate(fragment, flags)
}

/**
 * Hands a screen the [ViewNavigation] of the activity that hosts it.
 */
object TalnolorNavigation {

    /** Throws IllegalStateException when the fragment is not attached to a hosting activity. */
    @JvmStatic
    fun provideTalnolorViewNavigation(fragment: Fragment): ViewNavigation =
        fragment.requireActivity() as ViewNavigation
}
