package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
class CasixBookingProperties(
    val providerContact: ProviderContact? = null,
) : BookResponseProperties()
