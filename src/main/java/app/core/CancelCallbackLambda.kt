/*
 * Wraps an OnCancelCallback as a no-argument function that calls onCancel.
 */
package app.core

class CancelCallbackLambda(
    val callback: OnCancelCallback
) : Function0<Unit> {
    override fun invoke() {
        callback.onCancel()
    }
}
