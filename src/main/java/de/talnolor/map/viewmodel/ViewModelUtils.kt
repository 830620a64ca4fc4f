/*
 * Updates LiveData from any thread.
 */
package de.talnolor.map.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData

object ViewModelUtils {

    /** Sets [value] at once on the main thread, else posts it there. */
    @JvmStatic
    fun <T> update(data: MutableLiveData<T>, value: T?) {
        // postValue delivers later, and when several values are posted before delivery, only the
        // last one arrives.
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }
}
