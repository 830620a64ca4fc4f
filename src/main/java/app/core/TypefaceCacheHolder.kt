package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Holds an [AsyncTypefaceCache] together with a supervised coroutine scope.
 */
internal class TypefaceCacheHolder(
    val asyncTypefaceCache: AsyncTypefaceCache
) {

    /**
     * With SupervisorJob, one failed child does not cancel the scope or its other children.
     */
    private val scope = CoroutineScope(TypefaceErrorHandler + EmptyCoroutineContext + SupervisorJob())

    /**
     * Ignores Throwables which are uncaught inside this [CoroutineScope]
     */
    private object TypefaceErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Intentionally empty, so uncaught failures are dropped instead of crashing the process.
        override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }

}
