/*
 * Handles the answer to the editor's save-or-discard question. The editor is left after a yes,
 * whatever tryCommitChanges does, and also after a no.
 */
package app.core

import android.content.DialogInterface

/** The answer to the editor's save-or-discard question: yes saves, no discards; both leave the editor. */
class SaveOrDiscardListener(private val fragment: HomeScreenEditorFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) fragment.tryCommitChanges(true)
        fragment.parentFragmentManager.popBackStack()
    }
}
