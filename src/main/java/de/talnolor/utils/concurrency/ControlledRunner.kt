/*
 * Keeps at most one block running. A new call becomes the active task through a compare-and-set
 * loop. It then cancels the previous task and waits for it to finish before its own lazy task
 * starts. A caller whose task gets cancelled follows the active reference to the newer task's
 * result.
 */
package de.talnolor.utils.concurrency

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Runs one block at a time: a new run cancels the one still running and waits for its end first.
 * A caller whose run was cancelled by a newer one gets the newer run's result.
 */
class ControlledRunner<T> {
    /**
     * The newest task. It is replaced by each new call and never reset to null, so it also holds
     * finished tasks.
     */
    private val active = AtomicReference<Deferred<T>?>(null)

    suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        return coroutineScope {
            // LAZY means the block only starts when awaited in awaitLatest, which is after the
            // previous task has been cancelled and joined.
            val task = async(start = CoroutineStart.LAZY) { block() }
            // This run becomes the active one, then the previous run is cancelled before this one starts.
            while (true) {
                val previous = active.get()
                // Retries when another call swaps the reference between the get and the set, so no
                // previous task is skipped without being cancelled.
                if (active.compareAndSet(previous, task)) {
                    previous?.cancelAndJoin()
                    break
                }
            }
            awaitLatest(task)
        }
    }

    private suspend fun awaitLatest(task: Deferred<T>): T = try {
        task.await()
    } catch (e: CancellationException) {
        // Only a newer run cancels a run while its caller goes on.
        currentCoroutineContext().ensureActive()
        // If active still holds this task, no newer run exists and the cancellation is rethrown.
        // When A is cancelled by B, A's caller awaits B. If C then cancels B, the recursion moves
        // on to C.
        awaitLatest(active.get()?.takeIf { it !== task } ?: throw e)
    }
}
