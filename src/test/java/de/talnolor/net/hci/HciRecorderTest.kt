/*
 * Checks HciRecorder around HciClient. A trip search recorded from a live HciServer must play back
 * identically after that server is closed. The NameGenerator must count up unique names, and
 * playback must throw when no recording matches. The recorder mode is global state, so every test
 * resets it afterwards.
 */
package de.talnolor.net.hci

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.talnolor.app.MainConfig
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_TripSearch
import de.talnolor.hci.model.HCIServiceResult_TripSearch
import haf.HciException
import haf.HciParser
import haf.RecorderMode
import hciserver.HciServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HciRecorderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val parser = HciParser()

    private fun tripSearch() = HCIRequest(listOf(HCIServiceRequestFrame(HCIServiceMethod.TripSearch, HCIServiceRequest_TripSearch(
        listOf(HCILocation("Main station", HCICoord(13369549, 52525589))),
        listOf(HCILocation("Zoo", HCICoord(13332711, 52506920))), "20260601", "081500", 2
    ))))

    @After
    fun recorderOff() {
        // The mode is global, so later tests would otherwise keep recording or playing back.
        HciRecorder.mode = RecorderMode.OFF
    }

    @Test
    fun clientRecordsTripSearchFromServerAndPlaysItBackWithoutIt() = runBlocking {
        // use closes the server when the block ends, so the playback below cannot reach it and has
        // to use the recording.
        val live = HciServer(0).use { server ->
            MainConfig.instance.properties.set("HCI_URL", server.url)
            HciRecorder.mode = RecorderMode.RECORD
            HciClient(context).execute(tripSearch())
        }
        val connections = (live.svcResL.single().res as HCIServiceResult_TripSearch).outConL
        // The server answers with two connections, departing at 081500 and 083000.
        assertEquals(listOf("081500", "083000"), connections.map { it.dep!!.time })
        assertEquals("Zoo", connections[0].arr!!.loc!!.name)

        HciRecorder.mode = RecorderMode.PLAYBACK
        // Both results are compared as serialized JSON rather than as objects.
        assertEquals(parser.toJson(live), parser.toJson(HciClient(context).execute(tripSearch())))
    }

    @Test
    fun uniqueNamesCountUpAndMissingRecordingThrows() {
        // The expected names show %R becoming the service method name and %h eight hex digits. The
        // true argument makes repeated names unique.
        val names = HciRecorder.NameGenerator("hci_%R_%h", true, ".json")
        val first = names.buildFileName(tripSearch(), parser)
        assertTrue(first, first.matches(Regex("hci_TripSearch_[0-9a-f]{8}\\.json")))
        // A second name for the same request gets "_1" before the extension.
        assertEquals(first.replace(".json", "_1.json"), names.buildFileName(tripSearch(), parser))

        assertThrows(HciException::class.java) {
            // A different pattern with uniqueness off names a file that was never recorded, so
            // playback throws HciException.
            runBlocking { HciRecorder.playback(context, tripSearch(), parser, HciRecorder.NameGenerator("none_%H", false, ".json")) }
        }
    }
}
