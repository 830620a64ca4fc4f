/*
 * logRequest gets the time, url, body, HTTP method and headers; logResponse gets the raw body
 * bytes and headers under the same id.
 */
package haf

/**
 * Receives each request that BookingService sends and the response to it, paired by id.
 */
interface LoggingCallback {
    fun logRequest(timestamp: Long, id: String, url: String, body: String?, method: String, headers: Map<String, List<String>>)

    fun logResponse(id: String, body: ByteArray, headers: Map<String, List<String>>)
}
