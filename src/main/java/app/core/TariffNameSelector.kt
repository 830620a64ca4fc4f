/*
 * Function object returning the tariff's name from the given tariff details.
 */
package app.core

import de.talnolor.tariff.TariffDetails

object TariffNameSelector : (TariffDetails) -> Any? {
    override fun invoke(it: TariffDetails): Any? {
        return it.tariff.name
    }
}
