/*
 * Wraps LiveData values as events and combines several LiveData sources into one. setEvent and
 * postEvent wrap a value in an Event. The multiMapLiveData variants re-run the mapper whenever any
 * of their sources changes.
 */
package de.talnolor.utils.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * A value handed to observers as a one-time event; [peek] reads it.
 */
class Event<out T>(private val content: T) {
    /**
     * Returns the same content on every call; Event keeps no record of having been read.
     */
    fun peek(): T = content
}

/**
 * setValue has to be called on the main thread; postEvent is the variant for other threads.
 */
fun <T> MutableLiveData<Event<T>>.setEvent(value: T) {
    this.value = Event(value)
}

/** A LiveData of [mapper] applied to the latest values of [a] and [b], updated when either changes. */
fun <A, B, R> multiMapLiveData(a: LiveData<A>, b: LiveData<B>, mapper: (A?, B?) -> R): LiveData<R> = MediatorLiveData<R>().apply {
    // The mapper gets null for any source that has no value yet. Sources are only observed while
    // the result itself has an active observer.
    addSource(a) { value = mapper(it, b.value) }
    addSource(b) { value = mapper(a.value, it) }
}

/** The same with [multiMapLiveData]'s first source as receiver. */
@JvmName("multiMapLiveDataFrom")
fun <A, B, R> LiveData<A>.multiMapLiveData(b: LiveData<B>, mapper: (A?, B?) -> R): LiveData<R> = multiMapLiveData(this, b, mapper)

/** A LiveData of [mapper] applied to the latest values of [a], [b] and [c], updated when any changes. */
fun <A, B, C, R> multiMapLiveData(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>, mapper: (A?, B?, C?) -> R): LiveData<R> = MediatorLiveData<R>().apply {
    // One change on any source makes exactly one mapper call with the current values of the other
    // two.
    addSource(a) { value = mapper(it, b.value, c.value) }
    addSource(b) { value = mapper(a.value, it, c.value) }
    addSource(c) { value = mapper(a.value, b.value, it) }
}

/** Posts [value] as a new event, from any thread. */
fun <T> MutableLiveData<Event<T>>.postEvent(value: T) = postValue(Event(value))

/**
 * For events that carry no data, such as a plain navigation signal.
 */
fun MutableLiveData<Event<Unit>>.postEvent() = postEvent(Unit)
