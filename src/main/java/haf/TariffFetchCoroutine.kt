/*
 * A suspend function object that sends one Reconstruction request for the connection's key. It
 * returns the tariff of the first connection in the answer, wrapped in TariffResult.
 */
package haf

import android.content.Context
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest_Reconstruction
import de.talnolor.hci.model.HCIServiceResult_Reconstruction
import de.talnolor.hci.model.HCITariffResult
import de.talnolor.net.hci.HciClient

/**
 * Fetches the tariff of a connection by its reconstruction key. [client] null uses the HCI client
 * that the settings configure.
 * @throws HciException when the server finds no tariff for the key.
 */
class TariffFetchCoroutine(
    private val context: Context,
    private val connection: Connection,
    private val client: HciClient?
) : suspend () -> TariffFetchCoroutine.TariffResult {

    class TariffResult(val tariff: HCITariffResult)

    override suspend fun invoke(): TariffResult {
        /**
         * When no client was given, builds a new HciClient from the context on every call.
         */
        val result: HCIServiceResult_Reconstruction = (client ?: HciClient(context)).execute(
            HCIServiceMethod.Reconstruction, HCIServiceRequest_Reconstruction(connection.reconstructionKey)
        )
        /**
         * An empty outConL and a first connection without trfRes both throw with code 0, since no
         * HTTP status applies; later connections are never checked.
         */
        val tariff = result.outConL.firstOrNull()?.trfRes
            ?: throw HciException("no tariff for connection ${connection.reconstructionKey}", 0)
        return TariffResult(tariff)
    }
}
