/*
 * Each time the observed LiveData emits, a toast with the offline fallback hint is shown, using
 * the fragment's context.
 */
package app.core

import de.talnolor.android.R
import de.talnolor.utils.UiUtils

class OfflineFallbackObserver(
    val fragment: OfflineHintFragment
) : LiveDataObserver<Unit> {
    override fun onChanged(it: Unit) {
        UiUtils.showToast(fragment.context, R.string.haf_offline_fallback_hint)
    }
}
