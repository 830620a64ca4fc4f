/*
 * Closes a stream without letting a failure to close reach the caller.
 */
package de.talnolor.utils

import java.io.Closeable
import java.io.IOException

object StreamUtils {

    /** Closes [stream] if there is one; a failure to close is ignored. */
    @JvmStatic
    fun closeStream(stream: Closeable?) {
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            stream?.close()
        } catch (e: IOException) {
        }
    }
}
