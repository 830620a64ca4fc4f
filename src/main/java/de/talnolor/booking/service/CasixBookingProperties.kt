/*
 * Casix booking properties; the provider contact defaults to null when the field is missing.
 */
package de.talnolor.booking.service

import haf.ProviderContactHolder
import kotlinx.serialization.Serializable

@Serializable
class CasixBookingProperties(
    override val providerContact: ProviderContact? = null,
) : BookResponseProperties(), ProviderContactHolder
