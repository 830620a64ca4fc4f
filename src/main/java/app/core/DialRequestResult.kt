/*
 * Builds a plain scrolling list of text rows from RequestParamsStore. The title comes from the
 * stored request's start and target names, and the rows are rebuilt on each result update.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import de.talnolor.android.R

/** Shows the connections found for the stored connection request, or why there are none. */
class DialRequestResult : BaseScreenFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        RequestParamsStore.params?.let { setTitle("${it.start?.name} → ${it.target?.name}") }
        isSubScreen = true
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // The observer is tied to the view's lifecycle. Every update replaces all rows: null shows
        // the searching text, a failure shows the error, and an empty success shows the
        // no-connections text.
        RequestParamsStore.result.observe(viewLifecycleOwner) { result ->
            list.removeAllViews()
            val lines = when {
                result == null -> listOf(getString(R.string.haf_dial_searching))
                result.isFailure -> listOf(getString(R.string.haf_dial_search_failed))
                result.getOrThrow().isEmpty() -> listOf(getString(R.string.haf_dial_no_connections))
                else -> result.getOrThrow().map {
                    "${time(it.dep?.time)} – ${time(it.arr?.time)}   ${it.dep?.loc?.name} → ${it.arr?.loc?.name}"
                }
            }
            lines.forEach { list.addView(TextView(requireContext()).apply { text = it; textSize = 18f; setPadding(24, 24, 24, 24) }) }
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    /** "HHmmss" as "HH:mm". */
    private fun time(hci: String?) = hci?.takeIf { it.length >= 4 }?.let { "${it.substring(0, 2)}:${it.substring(2, 4)}" }.orEmpty()
}
