/*
 * A two-case result type that carries either a value or the exception that ended the call.
 */
package de.talnolor.utils

/**
 * The outcome of a call: its data, or the exception that ended it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    /**
     * Typed Result<Nothing>, so one Failure fits any Result<T> through covariance.
     */
    data class Failure(val exception: Exception) : Result<Nothing>()

    /** The data of a success, null for a failure. */
    fun get(): T? = (this as? Success)?.data
}
