/*
 * On each switch change, stores the flag under prefKey.
 */
package app.core

import android.content.Context
import android.widget.Toast
import de.talnolor.android.R
import de.talnolor.utils.UiUtils
import app.core.DebugFlags

class RestartNoticeOnChange(
    private val context: Context,
    private val prefKey: String
) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        // The flag is stored as "1" or "0", and a long toast then says the change needs a restart.
        DebugFlags.setValue(prefKey, if (newValue) "1" else "0")
        UiUtils.showToast(context, R.string.haf_debug_changes_need_restart, Toast.LENGTH_LONG)
    }
}
