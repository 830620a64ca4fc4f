/*
 * Click listener that ignores the clicked view and runs the host's onClickAction.
 */
package app.core

import android.view.View

class HostClickListener(val host: ClickOwner) : View.OnClickListener {
    override fun onClick(view: View) {
        host.onClickAction.invoke()
    }
}
