/*
 * Menu handler that opens the dialer prefilled with 112 through ACTION_DIAL, so the user still
 * places the call.
 */
package app.core

import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import androidx.fragment.app.Fragment

/** The emergency menu action: opens the dialer with the emergency number. */
class EmergencyMenuHandler(private val fragment: Fragment) : MenuActionHandler {
    override fun onMenuAction(item: MenuItem) =
        fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:112")))
}
