/*
 * Serializable usage record whose fields, all nullable except provider, are read through the
 * UsageDto accessor overrides below.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

@Serializable
data class EmobilUsageDto(
    val createdAt:  String? = null,
    val modifiedAt: String? = null,
    val orderId:    String? = null,
    val bookingId:           String? = null,
    val customerUid: String? = null,
    override val provider:  String,
    val operations: List<UsageOperationDto>? = null,
    val stateTimestamp: String? = null,
    val state: String? = null,
    val descriptor: UsageDescriptorDto<CasixBookingStateProperties>? = null,
    val title: String? = null,
) : UsageDto() {

    /**
     * No-arg constructor: every field is null and provider is fixed to "stadtmobil_emobil", which
     * has no default in the primary constructor.
     */
    constructor() : this(null, null, null, null, null,"stadtmobil_emobil", null, null,null, null)

    override fun createdAt() = createdAt
    override fun orderId() = orderId
    override fun customerUid() = customerUid
    override fun descriptor() = descriptor
    override fun state() = state
    override fun title() = title
    /**
     * bookingNumber() returns bookingId under a different name.
     */
    override fun bookingNumber() = bookingId
}
