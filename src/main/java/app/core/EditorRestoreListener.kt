/*
 * Hands the back question to the editor's tryCommitChanges(false); a true answer keeps the editor
 * on screen.
 */
package app.core

/** Before the editor is left, asks to save or discard unsaved changes; the editor stays meanwhile. */
class EditorRestoreListener(private val fragment: HomeScreenEditorFragment) : BaseScreenFragment.OnRestoreListener {
    override fun onRestore() = fragment.tryCommitChanges(false)
}
