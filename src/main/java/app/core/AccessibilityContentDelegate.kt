package app.core

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import de.talnolor.android.R
import java.lang.ref.WeakReference

/**
 * Helper for controlling the accessibility information provided
 * for a [View] that has complex content components, such as a [ViewGroup].
 *
 * This delegate provides the [View] as a single item to the accessibility
 * system. The [View] gets a content description and is made focusable, and
 * the system is instructed not to consider contained [View]s.
 * When a user performs ACTION_CLICK on the provided item, the contained
 * [View]s are made accessible again.
 *
 * Usage:
 * Pass in the main container [View] for a complex item into the constructor
 * to apply the accessibility settings to this particular view.
 * The static function [applyAccessibility] can be used to directly toggle
 * the accessibility attributes for the [View] and its children.
 */
internal class AccessibilityContentDelegate(view: ViewGroup) : View.AccessibilityDelegate() {

    // Avoid holding strong references
    @JvmField
    val viewRef: WeakReference<View>

    // Track if a click action has been done
    @JvmField
    var actionPerformed: Boolean = false

    init {
        // Construction immediately collapses the view into one accessibility item, before any
        // click has happened.
        this.viewRef = WeakReference<View>(view)
        val container: View? = this.viewRef.get()

        if (container != null) {
            applyAccessibility(container, true)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        // Add the click action only while it has not been performed yet
        // After the first click, the node no longer offers ACTION_CLICK, so the expand action is
        // announced only once per delegate.
        if (!this.actionPerformed) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        // Only the first click is consumed here. Later clicks and all other actions fall through
        // to the default handling, and this class never resets actionPerformed, so the children
        // stay exposed.
        if (action == AccessibilityNodeInfo.ACTION_CLICK && !this.actionPerformed) {
            // Make the contained views accessible
            val container: View? = this.viewRef.get()
            // If the view has already been collected, the flag is still set and the click is still
            // reported as handled.
            if (container != null) {
                applyAccessibility(container, false)
            }

            this.actionPerformed = true

            return true
        }

        return super.performAccessibilityAction(host, action, args)
    }

    companion object {

        const val DEFAULT_FLAGS = 0

        /**
         * Helper function to apply or revert accessibility for a provided [View]/ViewGroup.
         *
         * When [asView] is `false`:
         * - Content Description will be removed
         * - View will be made not-focusable/not-screenreader-focusable
         * - Contained [View]s will be set to automatic accessibility importance
         *
         * When [asView] is `true`:
         * - Content Description will be set to R.string.haf_map_content_description
         * - View will be made focusable and important for accessibility
         * - Contained [View]s and their descendants will be hidden from accessibility
         *
         * @param view the View to be customized
         * @param asView if the [View] should be made accessible/focusable (`true`),
         *  or not (`false`)
         */
        @SuppressLint("NewApi")
        @JvmStatic
        fun applyAccessibility(view: View, asView: Boolean) {
            // Provide the description if the boolean is set - don't let it have stale information
            val value = (if (asView) view.context.resources.getString(R.string.haf_map_content_description) else null)
            view.contentDescription = value

            // setScreenReaderFocusable exists from API 28; older versions fall back to plain
            // focusability, which also affects keyboard focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.setScreenReaderFocusable(asView)
            } else {
                view.setFocusable(asView)
            }

            // Mark the view as important for accessibility when it is applied
            // Importance is only raised, never lowered: after reverting with asView false, the
            // view keeps IMPORTANT_FOR_ACCESSIBILITY_YES.
            if (asView) view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)

            if (view is ViewGroup) {
                for (index in 0 until view.childCount) {
                    val child = view.getChildAt(index) ?: throw IndexOutOfBoundsException()
                    // Only direct children are changed. NO_HIDE_DESCENDANTS hides each child's
                    // whole subtree, while AUTO hands the decision back to the system.
                    val childFlags = (if (asView) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                              else View.IMPORTANT_FOR_ACCESSIBILITY_AUTO)

                    child.setImportantForAccessibility(childFlags)
                }
            }
        }
    }
}
