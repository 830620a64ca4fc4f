package de.talnolor.utils

/**
 * The outcome of a call: its data, or the exception that ended it.
 */
sealed class Result<out T> {
    class Success<out T>(val data: T) : Result<T>()
    class Failure(val exception: Exception) : Result<Nothing>()
}
