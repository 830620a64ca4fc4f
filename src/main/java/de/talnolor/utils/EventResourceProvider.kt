/*
 * Maps event category ids to display names and filter icons. Three ids have their own strings and
 * icons; any other id is shown by itself and gets the generic icon.
 */
package de.talnolor.utils

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.core.EventGroup
import de.talnolor.android.R

/**
 * Names and filter icons of the event categories. [groups] holds a group for each category id
 * that [categories] publishes.
 */
class EventResourceProvider(private val context: Context, categories: LiveData<List<String>>) {

    /**
     * The list is rebuilt from scratch, in the same order, each time categories publishes a new id
     * list, and names are read with the current context each time.
     */
    val groups: LiveData<List<EventGroup>> = categories.map { ids -> ids.map { EventGroup(it, nameOf(it)) } }

    /**
     * Matching is exact and case-sensitive, so "market" gets the generic icon.
     */
    fun getFilterIconResId(group: EventGroup): Int = when (group.id) {
        "MARKET" -> R.drawable.haf_filter_event_market
        "SPORT" -> R.drawable.haf_filter_event_sport
        "CONCERT" -> R.drawable.haf_filter_event_concert
        else -> R.drawable.haf_filter_event_other
    }

    /** An unknown category is named by its id. */
    private fun nameOf(id: String): String = when (id) {
        "MARKET" -> context.getString(R.string.haf_event_category_market)
        "SPORT" -> context.getString(R.string.haf_event_category_sport)
        "CONCERT" -> context.getString(R.string.haf_event_category_concert)
        else -> id
    }
}
