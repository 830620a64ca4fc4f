/*
 * Sends HCI requests to the server and returns the parsed results, with a recorder in between. In
 * playback mode the answer comes from the recordings without a network call; in record mode each
 * live exchange is stored after it succeeds. The typed execute wraps one service request in a
 * request, reads the single result frame back and turns error frames into HciException. post runs
 * on the IO dispatcher and always disconnects.
 */
package de.talnolor.net.hci

import android.content.Context
import de.talnolor.app.MainConfig
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceResult
import haf.HciException
import haf.HciParser
import haf.RecorderMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts HCI requests as JSON to the HCI server at [url] (setting HCI_URL) and parses its results.
 * [HciRecorder.mode] decides whether each exchange is recorded, or answered from the recordings
 * without the network.
 */
class HciClient(
    private val context: Context,
    private val url: String = MainConfig.instance.properties.getString("HCI_URL", null),
    private val parser: HciParser = HciParser()
) {

    suspend fun execute(request: HCIRequest): HCIResult {
        // Read before the mode check, so playback and recording use the same name from the top of
        // the stack.
        val nameGen = HciRecorder.recorderStack.peek()
        if (HciRecorder.mode == RecorderMode.PLAYBACK) {
            return HciRecorder.playback(context, request, parser, nameGen)
        }
        val result = post(request)
        // Only a successful post is recorded; when post throws, nothing is stored.
        if (HciRecorder.mode == RecorderMode.RECORD) {
            HciRecorder.record(context, url, request, result, parser, nameGen)
        }
        return result
    }

    /**
     * Sends a single service request and returns its result.
     * @throws HciException when the server answers the service request with an error.
     */
    suspend fun <T : HCIServiceResult> execute(meth: HCIServiceMethod, req: HCIServiceRequest): T {
        // Only the first frame is read; an empty frame list throws.
        val frame = execute(HCIRequest(listOf(HCIServiceRequestFrame(meth, req)))).svcResL.firstOrNull()
            ?: throw HciException("HCI: no result for $meth", 0)
        // Any err other than "OK", including null, counts as an error.
        if (frame.err != "OK") {
            throw HciException("HCI $meth: ${frame.err}: ${frame.errTxt}", 0)
        }
        @Suppress("UNCHECKED_CAST")
        return frame.res as T? ?: throw HciException("HCI: empty result for $meth", 0)
    }

    private suspend fun post(request: HCIRequest): HCIResult = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The body is the parser's JSON in UTF-8, matching the Content-Type.
            connection.outputStream.use { it.write(parser.toJson(request).toByteArray(Charsets.UTF_8)) }
            val status = connection.responseCode
            // Any status other than 200 throws with that code: e.g. 500 gives "HCI: HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                throw HciException("HCI: HTTP $status", status)
            }
            // The body is parsed only after a 200.
            InputStreamReader(connection.inputStream, Charsets.UTF_8).use { parser.fromJson(it, HCIResult::class.java) }
        } finally {
            // Runs on success and on throw, releasing the connection.
            connection.disconnect()
        }
    }
}
