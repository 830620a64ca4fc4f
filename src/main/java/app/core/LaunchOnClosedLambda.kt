package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Launches closing when the change to the closed state is confirmed; always returns true.
class LaunchOnClosedLambda(
    val model: ViewModelState,
    val scope: CoroutineScope
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // Closing runs in a new coroutine, so it may finish after this returns.
        if (model.swipeState.confirmStateChange.invoke(StateClosed.Closed)) {
            scope.launch { model.close() }
        }
        return true
    }
}
