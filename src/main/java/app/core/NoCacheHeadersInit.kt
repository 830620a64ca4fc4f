/*
 * Header initializer that appends Cache-Control max-age=0 to each request it is applied to.
 */
package app.core

object NoCacheHeadersInit : (RequestHeadersBuilder) -> Unit {
    override fun invoke(headers: RequestHeadersBuilder) {
        headers.append("Cache-Control", "max-age=0")
    }
}
