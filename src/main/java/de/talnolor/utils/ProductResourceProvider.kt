/*
 * Looks up a product's drawable by the product's name, once, when the provider is built.
 */
package de.talnolor.utils

import android.content.Context
import de.talnolor.booking.R

/**
 * The resources of a product by its name; a product without an icon of its own shows the
 * placeholder.
 */
class ProductResourceProvider(context: Context, name: String) {
    /**
     * getIdentifier returns 0 when no drawable has that name, which selects the placeholder.
     */
    val drawableResourceId: Int = context.resources.getIdentifier(name, "drawable", context.packageName)
        .takeIf { it != 0 } ?: R.drawable.haf_ic_placeholder
}
