/*
 * Builds from a PriceDto through toInt; a null price, amount or currency gives a null field.
 */
package haf

import de.talnolor.booking.service.PriceDto

/**
 * An amount in the currency's smallest unit, e.g. cents.
 */
class PriceInfo(val amount: Int?, val currency: String?) {
    constructor(price: PriceDto?) : this(price?.amount?.toInt(), price?.currency)
}
