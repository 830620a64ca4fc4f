/*
 * Builds a debug switch item whose state is read from, and whose changes are written to, the same
 * preference key.
 */
package app.core

import android.content.Context

object PrefSwitchFactory {

    fun create(context: Context, title: String, prefKey: String): PrefSwitchItem {
        return PrefSwitchItem(
            title = title,
            getState = PrefStateGetter(prefKey),
            onChange = RestartNoticeOnChange(context, prefKey)
        )
    }
}
