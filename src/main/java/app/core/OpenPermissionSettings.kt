/*
 * Opens the app's system permission settings. requireContext throws if the fragment is not
 * attached.
 */
package app.core

import de.talnolor.utils.AppUtils
import app.core.PermissionFragment

class OpenPermissionSettings(private val fragment: PermissionFragment) : () -> Unit {
    override fun invoke() {
        AppUtils.openSystemPermissionSettingsForApp(fragment.requireContext())
    }
}
