/*
 * Tests that TariffUpdateTask, run as an AsyncTask on a Connection, fills in the connection's
 * tariff from the HCI server and reports exactly one Boolean to its ResultListener. It also tests
 * that the task releases its listener, context and owner when it finishes, is cancelled or
 * outlives its owner. Each test instance starts its own HciServer and writes its URL to the
 * HCI_URL property before any request. awaitFinished must run before the assertions, because
 * results posted to the main thread only arrive while it idles the main looper.
 */
package de.talnolor.tariff

import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import de.talnolor.app.MainConfig
import de.talnolor.hci.model.HCIConnection
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest_TripSearch
import de.talnolor.hci.model.HCIServiceResult_TripSearch
import de.talnolor.net.hci.HciClient
import haf.Connection
import haf.HciParser
import hciserver.HciServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TariffUpdateTaskTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, and stopServer
     * closes it afterwards.
     */
    private val server = HciServer(0).also { MainConfig.instance.properties.set("HCI_URL", it.url) }
    /**
     * Collects every onResult in call order; the tests compare the whole list, so an extra or
     * missing callback fails them.
     */
    private val results = mutableListOf<Boolean>()
    private val listener = object : TariffUpdateTask.ResultListener {
        override fun onResult(success: Boolean) {
            results += success
        }
    }

    @After
    fun stopServer() = server.close()

    /**
     * Searches a fixed trip and returns the first connection; its ctxRecon key is what the tasks
     * get, and its trfRes is the tariff they must reproduce.
     */
    private fun searchedConnection(): HCIConnection = runBlocking {
        HciClient(context).execute<HCIServiceResult_TripSearch>(HCIServiceMethod.TripSearch, HCIServiceRequest_TripSearch(
            listOf(HCILocation("Main station", HCICoord(13369549, 52525589))),
            listOf(HCILocation("Airport", HCICoord(13503154, 52366667))), "20260601", "081500"
        )).outConL.first()
    }

    /**
     * Loops until every task is FINISHED or ten seconds pass; a timeout does not fail here, and
     * the later assertions catch it.
     */
    private fun awaitFinished(vararg tasks: TariffUpdateTask) {
        val end = System.currentTimeMillis() + 10_000
        while (tasks.any { it.status != AsyncTask.Status.FINISHED } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun connectionWithReconstructionKeyGetsItsTariffFromServer() {
        val searched = searchedConnection()
        // Built from the key alone, so the tariff can only come from the task.
        val connection = Connection(searched.ctxRecon)
        val task = TariffUpdateTask(null, context, listener).apply { execute(connection) }
        awaitFinished(task)

        assertEquals(listOf(true), results)
        val parser = HciParser()
        // Both tariffs are compared as JSON from the same parser, so field by field.
        assertEquals(parser.toJson(searched.trfRes), parser.toJson(connection.tariff))
        assertNull(task.listener)
    }

    @Test
    fun missingOrUnknownKeyGivesFalse() {
        val unknown = Connection("T|not a connection")
        // One task gets a null key and one gets a key the server cannot resolve; both results are
        // false, so their order does not matter.
        val tasks = listOf(Connection(null), unknown).map { TariffUpdateTask(null, context, listener).apply { execute(it) } }
        awaitFinished(*tasks.toTypedArray())

        assertEquals(listOf(false, false), results)
        assertNull(unknown.tariff)
    }

    @Test
    fun cancelledTaskAndDestroyedOwnerReleaseWithoutCallingListener() {
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        // The owner is RESUMED before the task sees it, so moving it to DESTROYED later is a real
        // transition.
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        val key = searchedConnection().ctxRecon
        val destroyed = TariffUpdateTask(owner, context, listener).apply { execute(Connection(key)) }
        val cancelled = TariffUpdateTask(null, context, listener).apply { execute(Connection(key)) }
        // The owner is destroyed and the other task is cancelled before awaitFinished pumps the
        // looper, so both happen before any result can be delivered.
        owner.lifecycle.currentState = Lifecycle.State.DESTROYED
        cancelled.cancel(true)
        awaitFinished(destroyed, cancelled)

        assertEquals(emptyList<Boolean>(), results)
        for (task in listOf(destroyed, cancelled)) {
            assertEquals(AsyncTask.Status.FINISHED, task.status)
            assertNull(task.listener)
            assertNull(task.context)
            assertNull(task.owner)
        }
        // No observer is left on the destroyed owner's lifecycle.
        assertEquals(0, owner.lifecycle.observerCount)
    }
}
