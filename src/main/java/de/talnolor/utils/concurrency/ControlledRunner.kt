package de.talnolor.utils.concurrency

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope

/**
 * Runs one block at a time: a new run cancels the one still running and waits for its end first.
 */
class ControlledRunner<T> {
    private val active = AtomicReference<Deferred<T>?>(null)

    suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        active.get()?.cancelAndJoin()
        return coroutineScope {
            val task = async(start = CoroutineStart.LAZY) { block() }
            task.invokeOnCompletion { active.compareAndSet(task, null) }
            // Another run started meanwhile: cancel it before this one starts.
            while (true) {
                val previous = active.get()
                if (active.compareAndSet(previous, task)) {
                    previous?.cancelAndJoin()
                    break
                }
            }
            task.await()
        }
    }
}
