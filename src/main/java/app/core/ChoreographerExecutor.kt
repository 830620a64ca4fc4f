package app.core

import android.view.Choreographer
import java.util.concurrent.Executor

/**
 * Wraps a [Choreographer] into an [Executor] that posts each task as a frame callback.
 */
class ChoreographerExecutor(private val choreographer: Choreographer) : Executor {
    /**
     * The task runs on a later frame on the choreographer's thread, never inline, and each call
     * posts its own callback.
     */
    override fun execute(runnable: Runnable) {
        choreographer.postFrameCallback(RunnableFrameCallback(runnable))
    }
}
