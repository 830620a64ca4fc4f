/*
 * Holds a product's fields as mutable properties, all null except productClass, which starts at 0.
 * Callers fill them one by one, and subclasses may add more because the class is open.
 */
package de.talnolor.data

import app.core.Operator
import haf.IconStyle
import haf.ProductStatistics

/** A product (means of transport) serving a location. */
open class Product {
    var name: String? = null
    var id: String? = null
    var shortName: String? = null
    var category: String? = null
    var journeyNumber: String? = null
    var lineId: String? = null
    var lineNumber: String? = null
    var productClass = 0
    var icon: IconStyle? = null
    var adminCode: String? = null
    var operator: Operator? = null
    var statistics: ProductStatistics? = null
}
