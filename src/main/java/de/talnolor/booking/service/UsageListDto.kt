/*
 * Collects usages in a mutable list; addUsage returns this for chaining.
 */
package de.talnolor.booking.service

/**
 * Usages gathered one by one.
 */
class UsageListDto(val usages: ArrayList<UsageDto>) {
    fun addUsage(usage: UsageDto): UsageListDto = apply { usages.add(usage) }
}
