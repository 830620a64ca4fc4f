/*
 * Dispatches on kind: 0 hands payload to RearDisplaySessionConsumer.b, and any other value reports
 * a CurrentPositionResolver's result code to its listener.
 */
package app.core

import androidx.window.area.WindowAreaControllerImpl

import de.talnolor.utils.CurrentPositionResolver

/**
 * Runs the task selected by [kind] on [payload].
 */
class DispatchRunnable(val kind: Int, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> WindowAreaControllerImpl.RearDisplaySessionConsumer.b(payload as WindowAreaControllerImpl.RearDisplaySessionConsumer)
            else -> {
                // A payload of another type throws ClassCastException here; a stopped resolver
                // reports nothing.
                val cpr = payload as CurrentPositionResolver
                if (!cpr.stopped) { cpr.listener.onResult(cpr.resultCode, null) }
            }
        }
    }
}
