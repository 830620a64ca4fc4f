/*
 * The tariff starts null and stays null until something assigns it; the key is mutable too.
 */
package haf

import de.talnolor.hci.model.HCITariffResult

/**
 * A connection found by a trip search; its reconstruction key fetches it again with its tariff.
 */
open class Connection(var reconstructionKey: String?) {
    var tariff: HCITariffResult? = null
}
