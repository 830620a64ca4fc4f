package haf

/**
 * An HCI exchange failed: code is the HTTP status of a refused request, else 0.
 */
class HciException(message: String, val code: Int) : Exception(message)
