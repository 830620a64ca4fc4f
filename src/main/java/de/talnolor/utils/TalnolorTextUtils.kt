/*
 * Looks up a string resource by its name, with a fallback value.
 */
package de.talnolor.utils

import android.content.Context

object TalnolorTextUtils {
    /** The string resource of that name, or [default] when there is none. */
    fun getResourceStringByName(context: Context, name: String, default: String?): String? {
        // getIdentifier returns 0 when no string has that name; the fallback may itself be null.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) context.getString(id) else default
    }
}
