package haf

import kotlinx.serialization.Serializable

/** External content of a location, stored as JSON through kotlinx.serialization. */
@Serializable
class ExternalContent
