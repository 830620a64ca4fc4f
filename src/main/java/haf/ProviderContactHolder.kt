/*
 * Implemented by booking properties that can carry a provider contact, which may be null.
 */
package haf

import de.talnolor.booking.service.ProviderContact

/** Booking properties that name the provider's contact. */
interface ProviderContactHolder {
    val providerContact: ProviderContact?
}
