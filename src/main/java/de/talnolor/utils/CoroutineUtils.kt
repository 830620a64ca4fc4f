/*
 * Bridges suspend code to blocking callers. The block's value or its exception comes back wrapped
 * in Result, and getOrNull unwraps it.
 */
package de.talnolor.utils

import kotlinx.coroutines.runBlocking

/**
 * Runs [block] to its end on the calling thread. An interruption of the thread (a cancelled task)
 * or any other failure of the block comes back as [Result.Failure] instead of being thrown.
 */
fun <T> runBlockingCatchingInterruption(block: suspend () -> T): Result<T> = try {
    // runBlocking blocks the calling thread until the block is done, so this should not run on the
    // main thread.
    Result.Success(runBlocking { block() })
} catch (e: Exception) {
    Result.Failure(e)
}

fun <T> Result<T>.getOrNull(): T? = (this as? Result.Success<T>)?.data
