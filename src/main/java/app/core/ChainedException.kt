/*
 * Exception subtype of ConverterNotFoundException that carries a message and an optional cause.
 */
package app.core

class ChainedException(message: String, cause: Throwable?): ConverterNotFoundException(message, cause)
