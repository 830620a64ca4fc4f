/*
 * Only declares update; subclasses decide how the value is derived and which sources trigger it.
 */
package haf

import androidx.lifecycle.MediatorLiveData

/** A MediatorLiveData whose sources call [update] to compute its value. */
abstract class ComputedMediatorLiveData<T> : MediatorLiveData<T>() {
    abstract fun update()
}
