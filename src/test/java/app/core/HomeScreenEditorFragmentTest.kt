/*
 * Opens the home screen module editor over a real MainActivity, then toggles modules, drags them
 * by their handle and presses Done, back or Up. Outcomes are read from the home_modules shared
 * preferences, a comma list of name:visibility pairs, and from logged Webbug lines. Robolectric
 * gives each test a fresh application, so preferences and logs start empty.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import de.talnolor.android.R
import de.talnolor.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The editor opened through MainActivity's ViewNavigation; modules come from HOME_MODULES in config.properties. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenEditorFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var screen: HomeScreenEditorFragment

    @Before
    fun openEditor() {
        // setup() drives the activity through create, start and resume, so its first fragment
        // exists.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = HomeScreenEditorFragment()
        // single() fails unless the activity shows exactly one fragment, whose navigation then
        // opens the editor.
        TalnolorNavigation.provideTalnolorViewNavigation(activity.supportFragmentManager.fragments.single()).navigate(screen, 0)
        idle()
    }

    /**
     * Advances the paused main looper by 50 ms, running posted and delayed work such as animations
     * that fall due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Searches only attached rows, matched by their shown name; a module scrolled out of view
     * would not be found.
     */
    private fun row(tag: String): View = (0 until screen.recyclerView.childCount).map { screen.recyclerView.getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.home_module_name)?.text == tag }

    private fun toggle(tag: String) {
        row(tag).findViewById<View>(R.id.home_module_toggle).performClick()
        idle()
    }

    /** Drags the module's handle down by [rows] rows, as a finger would. */
    private fun dragDown(tag: String, rows: Float) {
        val row = row(tag)
        val handle = row.findViewById<View>(R.id.home_module_drag_handle)
        // RecyclerView coordinates of the handle's centre: the row's offset plus the handle's
        // offset within it.
        val x = row.left + handle.left + handle.width / 2f
        val y = row.top + row.height / 2f
        // downTime stays fixed for the whole gesture, while each event gets a fresh eventTime.
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, dy: Float) {
            screen.recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y + dy, 0))
            idle()
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        var dy = 0f
        // Moves in 8-pixel steps until the distance reaches rows times the row height; e.g. 1.3
        // rows of 100 px take 17 moves, ending at 136.
        while (dy < rows * row.height) {
            dy += 8f
            send(MotionEvent.ACTION_MOVE, dy)
        }
        send(MotionEvent.ACTION_UP, dy)
    }

    private fun pressDone() {
        shadowOf(activity).clickMenuItem(R.string.haf_action_done)
        idle()
    }

    /**
     * Null means the editor never saved anything.
     */
    private fun saved() = activity.getSharedPreferences("home_modules", Context.MODE_PRIVATE).getString(HomeModuleStore.KEY_MODULES, null)

    /**
     * Tracking calls are read back from log lines under the Webbug tag.
     */
    private fun tracked() = ShadowLog.getLogsForTag("Webbug").map { it.msg }

    private fun answer(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        // Checks that the dialog is the save-or-discard question before answering it.
        assertEquals(activity.getString(R.string.haf_question_save_or_discard), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(button).performClick()
        idle()
    }

    private fun onTop() = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    @Test
    fun reorderingAndDoneSavesTheOrderAndTracksAReorder() {
        dragDown("connection_request", 1.3f)
        pressDone()
        // The expectations imply the starting order connection_request, favorites, departures,
        // news; dragging connection_request past one row puts favorites first.
        assertEquals("favorites:VISIBLE,connection_request:VISIBLE,departures:VISIBLE,news:VISIBLE", saved())
        assertEquals("event homescreen-modules-reordered {}", tracked().last())
    }

    @Test
    fun deactivatingAndActivatingSavesVisibilitiesAndTracksBothSections() {
        toggle("departures")
        toggle("news")
        pressDone()
        // Each deactivated module moves to the front of the inactive section, so news, deactivated
        // last, comes before departures.
        assertEquals("connection_request:VISIBLE,favorites:VISIBLE,news:INVISIBLE,departures:INVISIBLE", saved())
        toggle("news")
        pressDone()
        // Reactivated news goes to the end of the visible section, ahead of departures.
        assertEquals("connection_request:VISIBLE,favorites:VISIBLE,news:VISIBLE,departures:INVISIBLE", saved())
        // Each Done logs the full active and inactive sections, joined by " | ", not only the
        // modules that changed.
        assertEquals(
            listOf(
                "event homescreen-modules-activated {active=connection_request | favorites}",
                "event homescreen-modules-deactivated {inactive=news | departures}",
                "event homescreen-modules-activated {active=connection_request | favorites | news}",
                "event homescreen-modules-deactivated {inactive=departures}",
            ),
            tracked().filter { it.startsWith("event") },
        )
    }

    @Test
    fun unchangedModulesSaveAndTrackNothingAndLeaveWithoutAsking() {
        pressDone()
        // Done without changes writes no preferences at all.
        assertNull(saved())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(onTop() !is HomeScreenEditorFragment)
        // Only the screen view is tracked: no events, and no dialog on leaving.
        assertEquals(listOf("screen homescreen-editor {activity=MainActivity}"), tracked())
    }

    @Test
    fun leavingWithChangesAndAnsweringYesSavesAndLeaves() {
        toggle("favorites")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Back with unsaved changes keeps the editor on top until the question is answered.
        assertSame(screen, onTop())
        answer(DialogInterface.BUTTON_POSITIVE)
        // The positive answer saves favorites as invisible at the end before leaving.
        assertEquals("connection_request:VISIBLE,departures:VISIBLE,news:VISIBLE,favorites:INVISIBLE", saved())
        assertTrue(onTop() !is HomeScreenEditorFragment)
    }

    @Test
    fun leavingByUpWithChangesAndAnsweringNoDiscardsAndLeaves() {
        dragDown("favorites", 1.3f)
        // Up arrives as the android.R.id.home menu item and asks the same question as back.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertSame(screen, onTop())
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(saved())
        assertTrue(onTop() !is HomeScreenEditorFragment)
        // Discarding saves nothing and tracks no events.
        assertTrue(tracked().none { it.startsWith("event") })
    }
}
