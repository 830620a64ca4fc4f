/*
 * Runs a recomposer's work loop. Each pass suspends until the recomposer has scheduling work, runs
 * frameFn inside one frame of the parent clock, and then disposes removed movable content that was
 * never reused. Within a frame, animation awaiters get the frame first. Invalidated compositions
 * are then recomposed, other compositions that observe the modified values are added, and pending
 * movable content is inserted. When nothing is left, changes are applied, late changes are applied
 * and completion is reported, in that order. The five work collections are shared by all frames
 * and are emptied together after any error. Every access to the recomposer's shared queues is done
 * under recomposer.stateLock.
 */
package app.core

import android.os.Trace
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class RecomposerRunLoop(
    val recomposer: Recomposer
) : suspend (CoroutineScope, MonotonicFrameClock) -> Unit {

    /**
     * The work collections are allocated once per invoke and reused on every frame. Sets are used
     * where a composition may be added twice but must be handled once.
     */
    override suspend fun invoke(scope: CoroutineScope, parentFrameClock: MonotonicFrameClock) {
        val toRecompose = ArrayList<ControlledComposition>()
        val toInsert = ArrayList<MovableContentStateReference>()
        val toApply = ArrayList<ControlledComposition>()
        val toLateApply = LinkedHashSet<ControlledComposition>()
        val toComplete = LinkedHashSet<ControlledComposition>()

        // Runs after each error has been passed to processCompositionError, so entries from a
        // half-finished frame do not carry into the next one.
        val clearAll: () -> Unit = {
            toRecompose.clear()
            toInsert.clear()
            toApply.clear()
            toLateApply.clear()
            toComplete.clear()
        }

        // Moves the references waiting for insertion from the recomposer into the given list.
        val copyPendingInto: (MutableList<MovableContentStateReference>) -> Unit = { list ->
            list.clear()
            synchronized(recomposer.stateLock) {
                val pending = recomposer.movableContentAwaitingInsert
                for (i in 0 until pending.size) {
                    list.add(pending[i])
                }
                recomposer.movableContentAwaitingInsert.clear()
            }
        }

        val frameFn: (Long) -> Unit = { frameTimeNanos: Long ->
            val hasFrame = synchronized(recomposer.stateLock) { recomposer.hasBroadcastFrameClockAwaitersLocked() }
            if (hasFrame) {
                Trace.beginSection("Recomposer:animation")
                try {
                    recomposer.broadcastFrameClock.sendFrame(frameTimeNanos)
                    // State written by frame awaiters is in the global snapshot. If it holds any
                    // modified objects, the snapshot is advanced before recomposing, and a null or
                    // empty set skips the advance.
                    val hasNewChanges = synchronized(Snapshots.lock) {
                        val modified = Snapshots.currentGlobalSnapshot.get().modified
                        modified != null && modified.isNotEmpty()
                    }
                    if (hasNewChanges) {
                        Snapshots.advanceGlobalSnapshot()
                    }
                } finally {
                    Trace.endSection()
                }
            }
            Trace.beginSection("Recomposer:recompose")
            try {
                Recomposer.recordComposerModifications(recomposer)
                synchronized(recomposer.stateLock) {
                    // Invalidations are copied and cleared in one locked step, so none are lost or
                    // handled twice.
                    val invalidations = recomposer.compositionInvalidations
                    for (i in 0 until invalidations.size) {
                        toRecompose.add(invalidations[i])
                    }
                    recomposer.compositionInvalidations.clear()
                }
                // modifiedValues collects what recomposition and insertion changed.
                // alreadyComposed keeps the observer scan from queuing a composition again within
                // the same frame.
                val modifiedValues = IdentityArraySet<Any>()
                val alreadyComposed = IdentityArraySet<ControlledComposition>()
                // Ends only through a break: after the apply phase once all work is drained, or
                // after an error.
                while (true) {
                    // The apply phase waits until no recomposition or insertion is left.
                    if (toRecompose.isEmpty() && toInsert.isEmpty()) {
                        if (toApply.isNotEmpty()) {
                            try {
                                for (i in 0 until toApply.size) {
                                    // Each composition is added to toComplete before applying, so
                                    // it gets changesApplied later.
                                    toComplete.add(toApply[i])
                                }
                                for (i in 0 until toApply.size) {
                                    toApply[i].applyChanges()
                                }
                            } catch (e: Exception) {
                                // On failure the error is reported, all collections are cleared
                                // and the frame ends without completing.
                                Recomposer.processCompositionError(recomposer, e, false, 6)
                                (clearAll)()
                                break
                            } finally {
                                // toApply is emptied whether applying succeeds or fails.
                                toApply.clear()
                            }
                        }
                        if (toLateApply.isNotEmpty()) {
                            try {
                                // toComplete is a LinkedHashSet, so a composition in both toApply
                                // and toLateApply receives changesApplied only once, in
                                // first-added order.
                                toComplete.addAll(toLateApply)
                                for (composition in toLateApply) {
                                    composition.applyLateChanges()
                                }
                            } catch (e: Exception) {
                                Recomposer.processCompositionError(recomposer, e, false, 6)
                                (clearAll)()
                                break
                            } finally {
                                toLateApply.clear()
                            }
                        }
                        if (toComplete.isNotEmpty()) {
                            try {
                                // Completion is reported only after both applyChanges and
                                // applyLateChanges have run.
                                for (composition in toComplete) {
                                    composition.changesApplied()
                                }
                            } catch (e: Exception) {
                                Recomposer.processCompositionError(recomposer, e, false, 6)
                                (clearAll)()
                                break
                            } finally {
                                toComplete.clear()
                            }
                        }
                        synchronized(recomposer.stateLock) {
                            // The recomposer's state is derived again only after a frame whose
                            // work all succeeded.
                            recomposer.deriveStateLocked()
                        }
                        Snapshots.currentSnapshot().notifyObjectsInitialized()
                        recomposer.compositionsRemoved = null
                        break
                    }
                    try {
                        for (i in 0 until toRecompose.size) {
                            val composition = toRecompose[i]
                            // Added even when performRecompose returns null, so the scan below
                            // never requeues it.
                            alreadyComposed.add(composition)
                            val recomposed = Recomposer.performRecompose(recomposer, composition, modifiedValues)
                            // A null result means nothing is queued for applying.
                            if (recomposed != null) {
                                toApply.add(recomposed)
                            }
                        }
                    } catch (e: Exception) {
                        Recomposer.processCompositionError(recomposer, e, true, 2)
                        (clearAll)()
                        break
                    } finally {
                        toRecompose.clear()
                    }
                    // Cascading pass. If recomposing A modified x and B observes x, B is queued
                    // and the loop runs again, while A is not requeued.
                    if (modifiedValues.isNotEmpty()) {
                        synchronized(recomposer.stateLock) {
                            val known = recomposer.knownCompositions
                            for (i in 0 until known.size) {
                                val composition = known[i]
                                if (!alreadyComposed.contains(composition) && composition.observesAnyOf(modifiedValues)) {
                                    toRecompose.add(composition)
                                }
                            }
                        }
                    }
                    // Insertion waits until no further recomposition is queued.
                    if (toRecompose.isEmpty()) {
                        try {
                            (copyPendingInto)(toInsert)
                            // The pending list is copied again after each insert, so entries added
                            // meanwhile are also inserted, and the loop stops once a copy comes
                            // back empty.
                            while (toInsert.isNotEmpty()) {
                                // The results go to toLateApply, so they are applied in the late
                                // phase.
                                toLateApply.addAll(recomposer.performInsertValues(toInsert, modifiedValues))
                                (copyPendingInto)(toInsert)
                            }
                        } catch (e: Exception) {
                            Recomposer.processCompositionError(recomposer, e, true, 2)
                            (clearAll)()
                            break
                        }
                    }
                }
            } finally {
                Trace.endSection()
            }
        }

        // Never returns normally; only an exception such as cancellation while suspended ends the
        // loop.
        while (true) {
            synchronized(recomposer.stateLock) {}
            // Wait until the recomposer has work to schedule.
            if (!recomposer.hasSchedulingWork()) {
                // The check is repeated under the lock, so work that arrives between the first
                // check and parking the continuation resumes it at once instead of being missed.
                suspendCancellableCoroutine<Unit> { continuation ->
                    val resumeNow = synchronized(recomposer.stateLock) {
                        if (recomposer.hasSchedulingWork()) {
                            continuation
                        } else {
                            // The continuation is stored in workContinuation, and the loop stays
                            // suspended until something resumes it.
                            recomposer.workContinuation = continuation
                            null
                        }
                    }
                    // Resuming happens outside the lock.
                    resumeNow?.resume(Unit)
                }
            }
            // A false result requests no frame and the loop returns to waiting.
            if (!Recomposer.recordComposerModifications(recomposer)) {
                continue
            }
            // Runs frameFn once for the next frame of the parent clock.
            parentFrameClock.withFrameNanos(frameFn)

            // Dispose movable content states that were removed and never reinserted.
            val unusedValues = synchronized(recomposer.stateLock) {
                if (!recomposer.movableContentRemoved.isEmpty()) {
                    // Every removed reference is paired with its available state, and both maps
                    // are cleared while the lock is held.
                    val references = recomposer.movableContentRemoved.values.flatten()
                    recomposer.movableContentRemoved.clear()
                    val pairs = ArrayList<Pair<MovableContentStateReference, MovableContentState?>>(references.size)
                    for (i in 0 until references.size) {
                        val reference = references[i]
                        pairs.add(Pair(reference, recomposer.movableContentStatesAvailable[reference]))
                    }
                    recomposer.movableContentStatesAvailable.clear()
                    pairs
                } else {
                    emptyList()
                }
            }
            for (i in 0 until unusedValues.size) {
                val (reference, state) = unusedValues[i]
                // Disposal runs outside the lock, and references with no available state are
                // skipped.
                if (state != null) {
                    reference.composition.disposeUnusedMovableContent(state)
                }
            }
        }
    }
}
