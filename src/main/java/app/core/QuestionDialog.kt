/*
 * Asks a yes/no question built from a title resource and a message resource; show builds the
 * dialog, displays it and returns it.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import de.talnolor.android.R

/** A yes/no question; the listener gets BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no. */
class QuestionDialog(private val context: Context, @StringRes private val titleRes: Int, @StringRes private val messageRes: Int) {

    /**
     * One listener serves both buttons, so it must tell yes from no by the which argument it
     * receives.
     */
    fun show(listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(R.string.haf_yes, listener)
            .setNegativeButton(R.string.haf_no, listener)
            .show()
}
