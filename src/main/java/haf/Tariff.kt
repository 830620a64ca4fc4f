package haf

import kotlinx.serialization.Serializable

/** The tariff of a location, stored as JSON through kotlinx.serialization. */
@Serializable
class Tariff
