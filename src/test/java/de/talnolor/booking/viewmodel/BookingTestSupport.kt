/*
 * Two helpers for the booking tests. serviceAt writes the base URL into the global config before
 * create builds the service. await polls a value, advancing the Robolectric main looper and its
 * clock 500 ms per round, and fails after 20 seconds of wall time.
 */
package de.talnolor.booking.viewmodel

import android.os.Looper
import de.talnolor.app.MainConfig
import de.talnolor.booking.service.BookingService
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The program's own service (token from sign-in), pointed at [url] through the settings. */
internal fun serviceAt(url: String): BookingService {
    // The setting is global, so each call overwrites the URL for whatever is created next.
    MainConfig.instance.properties.set(BookingService.BASE_URL_KEY, url)
    return BookingService.create()
}

/** Runs the main looper (and its clock, for the view models' delays) until [value] gives non-null. */
internal fun <T> await(value: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        value()?.let { return it }
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(5)
    }
}
