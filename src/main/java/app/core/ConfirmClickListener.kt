/*
 * On click, reports true to onResult first and then dismisses the dialog.
 */
package app.core

import android.view.View

class ConfirmClickListener(
    val onResult: (Boolean) -> Unit,
    val dialog: ConfirmDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        onResult(true)
        dialog.dismiss()
    }
}
