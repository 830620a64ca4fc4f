/*
 * Maps a usage's server state to the status shown to the customer.
 */
package haf

import de.talnolor.booking.service.UsageDto
import de.talnolor.booking.service.state

/**
 * The status of a booking as shown to the customer, from its usage's state.
 */
enum class BookingStatus {
    RESERVED,
    ACTIVE,
    PAUSED,
    ENDED,
    CANCELED,
    ERROR,
    UNKNOWN;

    companion object {
        /**
         * A null usage and any state not listed here both give UNKNOWN; the match is exact and
         * case-sensitive.
         */
        fun from(usage: UsageDto?): BookingStatus = when (usage?.state) {
            "RESERVED" -> RESERVED
            "IN_USE" -> ACTIVE
            "PAUSED" -> PAUSED
            "USAGE_ENDED", "USAGE_ENDED_AND_PRICE_AVAILABLE" -> ENDED
            "CANCELED" -> CANCELED
            else -> UNKNOWN
        }
    }
}
