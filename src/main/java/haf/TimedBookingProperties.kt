package haf

import de.talnolor.booking.service.GeoLocation
import kotlinx.serialization.Serializable

/**
 * When and where a usage started and ended; times are ISO 8601 strings.
 */
@Serializable
class TimedBookingProperties(
    val startTime: String? = null,
    val endTime: String? = null,
    val startLocation: GeoLocation? = null,
    val endLocation: GeoLocation? = null,
)
