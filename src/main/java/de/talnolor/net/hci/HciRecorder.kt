package de.talnolor.net.hci

import android.content.Context
import android.util.Log

import de.talnolor.app.MainConfig
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIResult
import de.talnolor.proguard.KeepFields
import de.talnolor.utils.EncryptionUtils
import de.talnolor.utils.StreamUtils

import haf.HciException
import haf.HciParser
import haf.RecorderMode

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Stack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Record HCI request and response to files and play them back.
 *
 * ## Example JSON file (minimized)
 * ```
 * {
 *     "request": {
 *         "auth": {
 *             "type": "AID",
 *             "aid": "YOUR_AID"
 *         },
 *         "client": {
 *             ...
 *         },
 *         "lang": "DE",
 *         "svcReqL": [
 *             {
 *                 "meth": "TripSearch",
 *                 "req": {
 *                     ...
 *                 }
 *             }
 *         ]
 *     },
 *     "result": {
 *         "svcResL": [
 *             {
 *                 "err": "OK",
 *                 "meth": "TripSearch",
 *                 "res": {
 *                     ...
 *                 }
 *             }
 *         ],
 *         "cfg": {
 *             ...
 *         },
 *         ...
 *     },
 *     "url": "https://hci.example/gate"
 * }
 * ```
 */
object HciRecorder {

    /**
     * Recorder mode, read from the configuration.
     */
    @JvmField
    var mode: Int = try {
        // If the configured name cannot be resolved or the configuration cannot be read, the mode
        // falls back to OFF.
        RecorderMode.fromName(MainConfig.instance.properties.getString("HCI_RECORDER_MODE", "OFF"))
    } catch (e: Exception) {
        RecorderMode.OFF
    }

    val recorderStack = Stack<NameGenerator>().apply {
        clear()
        push(
            NameGenerator(
                MainConfig.instance.properties.getString("HCI_RECORDER_NAME_PATTERN", "hci_%R_%h"),
                MainConfig.instance.getBoolean("HCI_RECORDER_USE_UNIQUE_NAMES", false),
                ".json"
            )
        )
    }

    suspend fun record(context: Context, url: String?, requestObj: HCIRequest, responseObj: HCIResult, parser: HciParser, nameGen: NameGenerator) {
        withContext(Dispatchers.IO) {
            try {
                // The name depends only on the request, so playback finds a recording by building
                // the same name again.
                val fileName = nameGen.buildFileName(requestObj, parser)
                val data = parser.toJson(FileContent(url, requestObj, responseObj))
                // MODE_PRIVATE replaces an existing file with the same name.
                context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fos ->
                    fos.write(data.toByteArray(Charsets.UTF_8))
                }
            } catch (e: Exception) {
                // Recording failures are logged and swallowed, so the caller still gets its
                // response.
                Log.d("HciRecorder", "HciRecorder: Error while recording request.")
            }
        }
    }

    /**
     * Plays back a previously recorded response for the given [requestObj].
     * @throws HciException if no matching response could be found, or if the recorded file
     * could not be read.
     */
    suspend fun playback(context: Context, requestObj: HCIRequest, parser: HciParser, nameGen: NameGenerator): HCIResult = withContext(Dispatchers.IO) {
        // Must use a generator configured like the one used for recording. With unique names, the
        // nth playback of a request reads the nth recording.
        val fileName = nameGen.buildFileName(requestObj, parser)
        // A file in assets wins over a recording in private storage.
        var istream: InputStream? = HciRecorder::class.java.classLoader?.getResourceAsStream("assets/$fileName")
        if (istream != null) {
            // the result file is read from assets
        } else {
            istream = try {
                context.openFileInput(fileName)
            } catch (e: FileNotFoundException) {
                null
            }
            if (istream != null) {
                // the result file is read from private data
            } else {
                Log.e("HciRecorder", "result file not found: $fileName")
            }
        }
        if (istream == null) {
            throw HciException("HciRecorder: no result stored for this request", 0)
        }

        val reader = InputStreamReader(istream)
        try {
            parser.fromJson(reader, FileContent::class.java).result
        } catch (e: Exception) {
            throw HciException("HciRecorder: Error reading result: ${e.message}", 0)
        } finally {
            // Both are closed on success and on a parse failure.
            StreamUtils.closeStream(istream)
            StreamUtils.closeStream(reader)
        }
    }

    /**
     * The field names are the JSON keys "url", "request" and "result". Renaming them stops
     * existing recordings from parsing.
     */
    @KeepFields
    class FileContent(private var url: String?, private var request: HCIRequest?, var result: HCIResult)

    class NameGenerator(var namePattern: String, var useUniqueNames: Boolean, val extension: String) {

        private val nameCounts = HashMap<String, Int>()

        fun buildFileName(request: HCIRequest, parser: HciParser): String {
            // Only svcReqL is hashed, so auth, client and lang do not affect the name.
            val hash = EncryptionUtils.sha(parser.toJson(request.svcReqL))
            var name = namePattern.replace("%H", hash)
            name = name.replace("%h", hash.substring(0, 8))
            // With "hci_%R_%h" and meth TripSearch, the name is "hci_TripSearch_" followed by the
            // first 8 hash characters. With no service request, %R becomes empty.
            name = name.replace("%R", request.svcReqL.firstOrNull()?.meth?.toString() ?: "")

            if (useUniqueNames) {
                // The first use of a name gets no suffix, the second gets "_1", then "_2". The
                // counts live only as long as this generator.
                val count = nameCounts[name]?.let { it + 1 } ?: 0
                nameCounts[name] = count
                if (count > 0) name += "_$count"
            }

            return name + extension
        }
    }
}
