/*
 * Turns an amount in minor units into a localised string, using the first locale of the
 * configuration.
 */
package de.talnolor.utils

import android.content.Context
import java.text.NumberFormat
import java.util.Currency

/**
 * Formats an amount in the currency's smallest unit (e.g. 150 EUR cents as "€1.50" or "1,50 €" by
 * locale); a null currency formats the plain number.
 */
fun Context.getCurrencyString(amount: Int, currency: String?): String {
    val locale = resources.configuration.locales[0]
    // Without a currency the amount is always divided by 100, so 150 gives "1.5" or "1,5" by
    // locale.
    if (currency == null) return NumberFormat.getNumberInstance(locale).format(amount / 100.0)
    val format = NumberFormat.getCurrencyInstance(locale)
    format.currency = Currency.getInstance(currency)
    // The divisor follows the currency: 150 with EUR (2 digits) gives 1.50, and 150 with JPY (0
    // digits) gives 150. An unknown code makes Currency.getInstance throw
    // IllegalArgumentException.
    return format.format(amount / Math.pow(10.0, format.currency!!.defaultFractionDigits.toDouble()))
}
