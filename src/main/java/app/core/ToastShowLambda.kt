/*
 * Callable that shows the given text as a toast, taking the context from the held fragment at each
 * call.
 */
package app.core

import de.talnolor.utils.UiUtils

class ToastShowLambda(val fragment: HostFragment) : (CharSequence) -> Unit {
    override fun invoke(text: CharSequence) {
        UiUtils.showToast(fragment.requireContext(), text)
    }
}
