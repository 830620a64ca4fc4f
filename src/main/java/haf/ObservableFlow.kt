/*
 * Gives SharedFlow observable names. create uses a replay of one, so later collectors get the last
 * emitted value, and nothing is replayed before the first emission.
 */
package haf

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** A flow that hands its latest value to each new collector. */
typealias ObservableFlow<T> = SharedFlow<T>

typealias MutableObservableFlow<T> = MutableSharedFlow<T>

object ObservableFlows {
    fun <T> create(): MutableObservableFlow<T> = MutableSharedFlow(replay = 1)
}
