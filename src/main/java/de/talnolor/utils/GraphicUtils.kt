/*
 * Finds a drawable resource by its name, with a fallback when there is none.
 */
package de.talnolor.utils

import android.content.Context

object GraphicUtils {

    /** The drawable named [name] in the app's resources, or [defaultResId] if there is none. */
    @JvmStatic
    fun getIconResIdByName(context: Context, name: String?, defaultResId: Int): Int {
        // getIdentifier returns 0 for an unknown name, and a null name skips the lookup; both
        // cases end in defaultResId.
        val id = name?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
        return if (id != 0) id else defaultResId
    }
}
