/*
 * Opens and shows the editor for the dial's favourites kept in SmartLocationStore. The list is
 * redrawn from the store after each removal.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.data.history.SmartLocationStore

object FavoriteEditingNavigation {

    /** Opens the overview of the dial's favourites. */
    fun showFavoriteEditOverview(fragment: BaseScreenFragment) =
        TalnolorNavigation.provideTalnolorViewNavigation(fragment).navigate(FavoriteEditOverview(), 7)
}

/** Lists the dial's favourites; tapping one removes it. */
class FavoriteEditOverview : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setTitle(getString(R.string.haf_action_dial_edit_favorites))
        isSubScreen = true
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val store = SmartLocationStore(requireContext())
        // Rebuilds every row from the store, so indices captured below always match the stored
        // list of that moment.
        fun show() {
            list.removeAllViews()
            store.getLocations().forEachIndexed { index, location ->
                list.addView(TextView(requireContext()).apply {
                    text = getString(R.string.haf_dial_remove_favorite, location.name)
                    textSize = 18f
                    setPadding(24, 24, 24, 24)
                    setOnClickListener {
                        // Reads the store afresh and drops the entry at this row's index. Removing
                        // index 1 of [A, B, C] saves [A, C], and show() then redraws so the
                        // indices shift.
                        store.setLocations(store.getLocations().filterIndexed { i, _ -> i != index })
                        show()
                    }
                })
            }
        }
        show()
        return list
    }
}
