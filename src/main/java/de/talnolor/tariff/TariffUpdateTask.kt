package de.talnolor.tariff

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import de.talnolor.utils.getOrNull
import de.talnolor.utils.runBlockingCatchingInterruption
import haf.Connection
import haf.TariffFetchCoroutine

/**
 * Async-task that uses {@link haf.TariffFetchCoroutine} to update the tariff on a given set of connections.
 *
 * The task is only executed if {@link haf.Connection#reconstructionKey} is provided and returns
 * a {@link Boolean} result value. Recommended usage is to set the result listener and call this with
 * the tariff-relevant connections. In the result listener, {@link haf.Connection#tariff} can be safely accessed
 * to refresh the view.
 *
 * In order to avoid leaking components, the task needs to release all references to the context, the owner and the
 * result listener when the task was cancelled / no result will be received. To do so, subclasses should call
 * {@link #release} in their {@link #onDestroy} method, and/or the initializer should make sure that
 * the result listener and context is no longer used.
 */
open class TariffUpdateTask(var owner: LifecycleOwner?,
                            @field:SuppressLint("StaticFieldLeak") var context: Context?,
                            var listener: ResultListener?) : AsyncTask<Connection, Any, Boolean>(), DefaultLifecycleObserver {

    init {
        // Paired with the removeObserver call in release, which passes this same task to the same lifecycle.
        owner?.lifecycle?.addObserver(this)
    }

    interface ResultListener {
        fun onResult(success: Boolean)
    }

    /**
     * Unregisters while owner is still set, then drops the references. A second call finds owner
     * null and only re-nulls the fields.
     */
    fun release() {
        owner?.lifecycle?.removeObserver(this)
        context = null
        listener = null
        owner = null
    }

    // run in background
    override fun doInBackground(vararg connections: Connection?): Boolean {
        // Only the first connection is used; any further connections are ignored.
        if (isCancelled || connections == null || connections.isEmpty() || connections[0] == null || connections[0]!!.reconstructionKey == null) {
            // invalid arguments
            return false
        }

        // block until finished
        val tariff = runBlockingCatchingInterruption(TariffFetchCoroutine(context ?: return false, connections[0]!!, null)).getOrNull()

        // Checked again after the blocking fetch, so a task cancelled meanwhile never writes a
        // tariff.
        if (tariff == null || isCancelled) {
            // no result or cancelled
            return false
        } else {
            // Only the first connection's tariff is updated.
            connections[0]!!.tariff = tariff.tariff
        }

        return true
    }

    override fun onPostExecute(result: Boolean?) {
        // The listener is copied first because release() nulls the field.
        val listener = listener
        release()

        listener!!.onResult(result!!)
    }

    /**
     * A cancelled task never reaches onPostExecute, so the listener is not called on cancellation.
     */
    override fun onCancelled(result: Boolean?) {
        release()
    }

    /**
     * Releases all references to avoid Context and {@link owner} leaks. Called when {@link owner} calls one of it's LifeCycle callbacks.
     * Sub-classes overriding {@link #onDestroy} need to ensure that {@link #release} is called to prevent leaks.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        // Cancelling first makes AsyncTask deliver onCancelled instead of onPostExecute, so the
        // released listener is not invoked afterwards.
        cancel(true)
        release()
    }
}
