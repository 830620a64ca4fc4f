package app.core

/**
 * Adapter that wraps a two-argument callback to implement a [ResultCallback].
 */
internal class CallbackAdapter(callback: Action2<Any?>) : ResultCallback {

    // The callback we delegate to.
    @JvmField
    val _callback: Action2<Any?>

    /**
     * Create an adapter that wraps the given callback.
     *
     * The provided [callback] receives the result as first argument
     * and `false` as second argument.
     */
    init {
        this._callback = callback
    }

    /**
     * Handle the result of an operation.
     *
     * This function forwards the result to the given callback,
     * always passing `false` as second argument.
     *
     * @param result the result produced by an operation.
     */
    override fun onResult(result: Any?) {
        // Any result, null included, is forwarded unchanged, and the second argument never depends
        // on the result.
        this._callback.invoke(result, false)
    }
}
