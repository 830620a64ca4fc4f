/*
 * Reports, on each call, whether the debug flag under prefKey is enabled.
 */
package app.core

import app.core.DebugFlags

class PrefStateGetter(private val prefKey: String) : () -> Boolean {
    override fun invoke(): Boolean {
        return DebugFlags.isEnabled(prefKey)
    }
}
