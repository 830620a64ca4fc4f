/*
 * Runnable that defers one of two actions chosen by type. Type 0 delivers callback as a Typeface
 * to an l08.e. Any other type builds a ShortcutEditorScreen from a request and shows it.
 */
package app.core

import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.Fragment

class DelayedAction constructor(val type: Int, val action: Any?, val callback: Any?) : Runnable {

  override fun run() {
    var fontCallback: l08.e
    when(type) {
      0 -> {
        fontCallback = action as l08.e
        fontCallback.d(callback as Typeface?)
      }
      else -> {
        // These casts are unchecked at this point. Arguments of the wrong type throw
        // ClassCastException when invoked.
        val paramProvider = action as (() -> Request?)
        val showScreen = callback as (Fragment) -> Unit
        val request = paramProvider()
        // A null request shows nothing. Otherwise the request is serialized with
        // toRequestParams(0) into the fragment's arguments under the editor's extra key.
        if(request != null) {
          val shortcutEditorFragment : Fragment = ShortcutEditorScreen()
          val args = Bundle()
          args.putString("de.talnolor.ui.screen.ShortcutEditorScreen.EXTRA_REQ_PARAMS", request.toRequestParams(0))
          shortcutEditorFragment.arguments = args
          showScreen(shortcutEditorFragment)
        }
      }
    }
  }

}
