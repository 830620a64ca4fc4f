/*
 * Defines what every usage offers through functions. The extension properties at the end let
 * callers write usage.state instead of usage.state(). UsageDtoSerializer decodes a usage into its
 * concrete type.
 */
package de.talnolor.booking.service

import kotlinx.serialization.Serializable

/**
 * A usage of a booked vehicle or ride; its concrete type follows the provider.
 */
@Serializable(with = UsageDtoSerializer::class)
abstract class UsageDto {
    /**
     * The JSON value of provider decides which concrete type decodes a usage.
     */
    abstract val provider: String
    abstract fun createdAt(): String?
    abstract fun orderId(): String?
    abstract fun customerUid(): String?
    abstract fun descriptor(): UsageDescriptorDto<BookingStateProperties>?
    abstract fun state(): String?
    abstract fun title(): String?
    abstract fun bookingNumber(): String?
}

val UsageDto.descriptor: UsageDescriptorDto<BookingStateProperties>?
    get() = descriptor()

val UsageDto.state: String?
    get() = state()

val UsageDto.title: String?
    get() = title()
