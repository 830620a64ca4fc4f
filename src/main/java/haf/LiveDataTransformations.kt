/*
 * Adapts the androidx map extension to a Mapper, for callers that pass a Mapper instead of a
 * lambda.
 */
package haf

import androidx.lifecycle.LiveData
import androidx.lifecycle.map

object LiveDataTransformations {
    fun <T, R> map(source: LiveData<T>, mapper: Mapper<T, R>): LiveData<R> = source.map { mapper.apply(it) }
}
