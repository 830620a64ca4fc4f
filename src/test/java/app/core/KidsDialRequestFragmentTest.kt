/*
 * Drives the dial screen of KidsDialRequestFragment end to end under Robolectric. setUp points
 * HCI_URL at a local HciServer, stores Zoo and Museum as the saved locations, grants fine location
 * and enables GPS. Each test then opens MainActivity, navigates to the dial and taps or drags on
 * its slots. Results are read from the fragment on top of android.R.id.content, from
 * RequestParamsStore, from toasts or from the picker arguments. Waiting goes through idleUntil,
 * which mixes real sleeps with idling the paused main looper, so both server replies and posted UI
 * work can finish.
 */
package app.core

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import de.talnolor.android.R
import de.talnolor.app.MainActivity
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.data.history.SmartLocationStore
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.ui.draganddrop.DragAndDropLayout
import de.talnolor.ui.view.CircularLayout
import hciserver.HciServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KidsDialRequestFragmentTest {
    /**
     * A getter, so every use asks ApplicationProvider afresh instead of keeping one instance in
     * the test object.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Searches go to this server through HCI_URL; failedSearchShowsItsMessage closes it early to
     * make the search fail, and tearDown closes it after every test.
     */
    private val server = HciServer(0)
    private lateinit var activity: MainActivity

    /**
     * Builds a station whose x and y are longitude and latitude in millionths of a degree, so
     * Zoo's 13332711 is 13.332711°, the same value the toast test passes as device position.
     */
    private fun place(name: String, x: Int, y: Int) = Location(name).apply { type = Location.TYP_STATION; this.x = x; this.y = y }
    private val zoo = place("Zoo", 13332711, 52506920)
    private val museum = place("Museum", 13397600, 52521900)

    @Before
    fun setUp() {
        // MainConfig.instance is shared by all tests, so the server URL is set again before each
        // one.
        MainConfig.instance.properties.set("HCI_URL", server.url)
        // The stored locations become the dial's slots in stored order, as the first test's slot
        // texts show.
        SmartLocationStore(app).setLocations(listOf(zoo, museum))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Clears a result left by an earlier test, since awaitResultScreen waits for a non-null
        // value here and would otherwise return at once.
        RequestParamsStore.result.value = null
    }

    @After
    fun tearDown() = server.close()

    /** Puts the device at ([lon], [lat]) in degrees. */
    private fun devicePosition(lon: Double, lat: Double) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            android.location.Location(LocationManager.GPS_PROVIDER).apply { longitude = lon; latitude = lat; time = System.currentTimeMillis() }
        )

    private fun openDial() {
        // setup() takes the activity through its start-up lifecycle, so its fragment manager
        // already holds the first fragment, which serves as the navigation origin.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TalnolorNavigation.provideTalnolorViewNavigation(activity.supportFragmentManager.fragments.first()).navigate(KidsDialRequestFragment(), 7)
        // Runs the work posted by navigate before a test reads the dial.
        idle()
    }

    /**
     * Advances the paused main looper by 50 ms of simulated time, running every task due in that
     * span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Polls for up to ten seconds of real time. Each round sleeps 10 ms so background threads can
     * progress, then idles the main looper so their posted results reach the views. The final
     * assertion fails the test when the deadline passes first.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertTrue("timed out", condition())
    }

    /**
     * The fragment currently shown in the activity's content container, or null when none is
     * attached there.
     */
    private fun top(): Fragment? = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    /**
     * Collects text depth first in child order: a TextView gives its own text, even an empty one,
     * a ViewGroup joins its children's lists, and any other view adds nothing. With no top
     * fragment or view the result is empty.
     */
    private fun texts(view: View? = top()?.view): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Slot index is the index-th child of the circle; the tests expect five, the stored locations
     * first and empty TextViews after.
     */
    private fun slot(index: Int): View = activity.findViewById<CircularLayout>(R.id.kidsapp_selection_circle).getChildAt(index)

    /**
     * Clicks the first TextView under the top fragment whose text matches exactly; no match throws
     * a NullPointerException.
     */
    private fun tapText(text: String) = findText(top()!!.requireView(), text)!!.performClick()

    /**
     * Checks a view itself before its children and returns the first exact match.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Drags the avatar onto slot [index] of the dial. */
    private fun dropAvatarOn(index: Int) {
        val layout = activity.findViewById<DragAndDropLayout>(R.id.kidsapp_drag_and_drop_container)
        val circle = activity.findViewById<CircularLayout>(R.id.kidsapp_selection_circle)
        val avatar = layout.avatarView
        val target = slot(index)
        // Slot centre in the drag layout's coordinates: circle.x is the circle's offset in its
        // parent, plus the slot's centre inside the circle. For example, circle.x 100 and a slot
        // from 20 to 60 give x = 140.
        val x = circle.x + (target.left + target.right) / 2f
        val y = circle.y + (target.top + target.bottom) / 2f
        val now = SystemClock.uptimeMillis()
        // Touches down on the avatar's centre, moves straight to the slot centre and lifts there,
        // all dispatched to the drag layout directly.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, avatar.x + avatar.width / 2f, avatar.y + avatar.height / 2f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun awaitResultScreen(): List<String> {
        // Both conditions must hold, so texts are read only once the result screen is on top and a
        // search result is stored.
        idleUntil { top() is DialRequestResult && RequestParamsStore.result.value != null }
        return texts()
    }

    @Test
    fun tappingCandidateSearchesFromCurrentPositionAndShowsConnections() {
        devicePosition(13.369549, 52.525589)
        openDial()
        // The two stored locations fill slots 0 and 1; slots 2 to 4 stay empty.
        assertEquals(listOf("Zoo", "Museum", "", "", ""), (0 until 5).map { (slot(it) as TextView).text.toString() })

        // A tap on a filled slot searches from the device position without any drag.
        slot(0).performClick()
        val lines = awaitResultScreen()
        // The result screen shows three text lines here. Only the first is checked for its route
        // text, and the stored params must target Zoo.
        assertEquals(3, lines.size)
        assertTrue(lines[0], lines[0].endsWith("Current position → Zoo"))
        assertEquals(zoo, RequestParamsStore.params!!.target)
    }

    @Test
    fun droppingAvatarOnCandidateSearchesToIt() {
        devicePosition(13.369549, 52.525589)
        openDial()
        dropAvatarOn(1)
        // Every line must name the route to Museum, the location in slot 1.
        assertTrue(awaitResultScreen().all { it.endsWith("Current position → Museum") })
    }

    @Test
    fun missingTargetAndStartOpenTheirPickersAndUseThePicks() {
        // Without devicePosition no fix exists, so the start can't come from the current position
        // either.
        openDial() // no position known
        dropAvatarOn(3) // an empty slot: no target
        idleUntil { top() is LocationPickerFragment }
        // An empty slot gives no target, so the target picker opens first with isStart false;
        // picking Museum there moves on to the start picker.
        assertFalse(LocationPickerArguments.from(top()!!.requireArguments()).isStart)
        tapText("Museum")

        idleUntil { top() is LocationPickerFragment && LocationPickerArguments.from(top()!!.requireArguments()).isStart }
        // The start picker lists an empty text first, then Current position and the stored
        // locations in order.
        assertEquals(listOf("", "Current position", "Zoo", "Museum"), texts())
        tapText("Zoo")

        // The picks end up as start Zoo and target Museum.
        assertTrue(awaitResultScreen().all { it.endsWith("Zoo → Museum") })
    }

    @Test
    fun unresolvedTargetOpensTargetPickerWithItsName() {
        // Replaces the stored locations with one Location that has only a name, no type or
        // coordinates.
        SmartLocationStore(app).setLocations(listOf(Location("Castle")))
        devicePosition(13.369549, 52.525589)
        openDial()
        slot(0).performClick()
        idleUntil { top() is LocationPickerFragment }
        val arguments = LocationPickerArguments.from(top()!!.requireArguments())
        // The unresolved name is handed to the target picker as its text.
        assertEquals("Castle" to false, arguments.text to arguments.isStart)
    }

    @Test
    fun otherValidationErrorShowsToastAndPutsAvatarBack() {
        // The device sits exactly on Zoo's coordinates, so dropping onto Zoo fails validation for
        // a reason other than a missing or unresolved place.
        devicePosition(13.332711, 52.506920) // at the zoo
        openDial()
        val layout = activity.findViewById<DragAndDropLayout>(R.id.kidsapp_drag_and_drop_container)
        dropAvatarOn(0)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("You are already close to Zoo.", ShadowToast.getTextOfLatestToast())
        // After the error the avatar is back at its default position, the dial stays on top and
        // the waiting overlay is hidden.
        assertEquals(layout.defaultAvatarX to layout.defaultAvatarY, layout.avatarView.x to layout.avatarView.y)
        assertTrue(top() is KidsDialRequestFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.kids_overlay_waiting).visibility)
    }

    @Test
    fun failedSearchShowsItsMessage() {
        devicePosition(13.369549, 52.525589)
        openDial()
        // With the server closed before the tap, the search fails and the result screen shows only
        // haf_dial_search_failed.
        server.close()
        slot(0).performClick()
        assertEquals(listOf(app.getString(R.string.haf_dial_search_failed)), awaitResultScreen())
    }

    @Test
    fun favouritesMenuActionOpensFavouritesScreenWhereTapRemoves() {
        openDial()
        // The menu action must exist and be handled for the favourites screen to open.
        assertTrue(shadowOf(activity).clickMenuItem(R.string.haf_action_dial_edit_favorites))
        idle()
        assertTrue(top() is FavoriteEditOverview)
        // One Remove entry per stored location, in stored order; tapping one deletes that location
        // from SmartLocationStore.
        assertEquals(listOf("Remove Zoo", "Remove Museum"), texts())
        tapText("Remove Zoo")
        assertEquals(listOf("Museum"), SmartLocationStore(app).getLocations().map { it.name })
    }

    @Test
    fun pickerArgumentsCarryTheSettings() {
        openDial()
        val settings = MainConfig.instance.properties
        // These settings take effect when a picker is shown, after openDial. The finally block
        // sets them back to true and false because MainConfig.instance outlives this test.
        settings.set("REQUEST_START_CURRENT_POS", "false")
        settings.set("REQUEST_ALLOW_UNRESOLVED_INPUT", "true")
        try {
            // Arguments are start, target and via: an unresolved typed start, Zoo as target and
            // Museum as via.
            val input = TalnolorConnectionRequestParams(Location("Typed"), zoo, museum)
            LocationInputNavigation.showStartPicker(activity, activity, input, true, "start")
            idle()
            val start = LocationPickerArguments.from(top()!!.requireArguments())
            // currentPosition follows REQUEST_START_CURRENT_POS, allowUnresolved follows
            // REQUEST_ALLOW_UNRESOLVED_INPUT, and extendedMode follows the boolean passed to
            // showStartPicker.
            assertEquals(listOf(false, true, true, true), listOf(start.currentPosition, start.allowUnresolved, start.isStart, start.extendedMode))
            assertEquals("Typed" to "Start", start.text to start.hint)
            assertEquals(listOf("Typed", "Typed"), texts()) // unresolved input is offered as typed

            // A current-position start puts no text into the picker.
            input.start = de.talnolor.utils.LocationUtils.createCurrentPosition(activity)
            LocationInputNavigation.showStartPicker(activity, activity, input, false, "start")
            idle()
            assertNull(LocationPickerArguments.from(top()!!.requireArguments()).text)

            LocationInputNavigation.showTargetPicker(activity, activity, input, false, "target")
            idle()
            val target = LocationPickerArguments.from(top()!!.requireArguments())
            // hasVia is true because the input holds Museum as via, and the target picker offers
            // no current position.
            assertEquals(listOf(true, false, false), listOf(target.hasVia, target.isStart, target.currentPosition))
            assertEquals("Zoo", target.text)
        } finally {
            settings.set("REQUEST_START_CURRENT_POS", "true")
            settings.set("REQUEST_ALLOW_UNRESOLVED_INPUT", "false")
        }
    }
}
