/*
 * Handles cancellation of a fragment view animation: clears the view's animation, ends its
 * transition on fragment.a, then calls animationInfo.a().
 */
package app.core

import android.view.View

import androidx.fragment.app.FragmentManager

import java.util.Objects

class TransitionCancelListener(
    val view: View,
    val animationInfo: androidx.fragment.app.d.a,
    val fragment: androidx.fragment.app.d,
    val operation: androidx.fragment.app.v.b,
) : f60.a {
    override fun onCancel() {
        view.clearAnimation()
        fragment.a.endViewTransition(view)
        animationInfo.a()
        // Level 2 is Log.VERBOSE; the toString result is discarded.
        if (FragmentManager.isLoggingEnabled(2)) {
            Objects.toString(operation)
        }
    }
}
