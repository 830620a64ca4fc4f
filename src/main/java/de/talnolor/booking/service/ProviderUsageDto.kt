/*
 * Maps a usage's JSON fields onto the UsageDto accessors, so callers read every provider's usage
 * the same way. T is the state properties type that UsageDtoSerializer picks from the provider.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * The usage of every provider but stadtmobil_emobil, with that provider's state properties.
 */
@Serializable
data class ProviderUsageDto<out T : BookingStateProperties>(
    override val provider: String,
    val createdAt: String? = null,
    val orderId: String? = null,
    val bookingId: String? = null,
    val customerUid: String? = null,
    val state: String? = null,
    val descriptor: UsageDescriptorDto<T>? = null,
    val title: String? = null,
) : UsageDto() {
    override fun createdAt() = createdAt
    override fun orderId() = orderId
    override fun customerUid() = customerUid
    /**
     * Returns UsageDescriptorDto<T> where the base asks for BookingStateProperties, which the out
     * variance of T allows.
     */
    override fun descriptor() = descriptor
    override fun state() = state
    override fun title() = title
    /**
     * The booking number is the bookingId field.
     */
    override fun bookingNumber() = bookingId
}
