/*
 * Runs the events screen end to end under Robolectric. MainActivity starts through the Compose
 * rule and the HCI URL points at a local HciServer. Each test opens the screen, picks a date in
 * the platform date picker and waits for texts. Compose texts are checked through semantics nodes,
 * while classic views such as the detail and map are read by walking the view tree. Tests also
 * change connectivity, location and one setting; the setting is restored and the server closed
 * after each test.
 */
package app.core

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import de.talnolor.app.MainActivity
import de.talnolor.app.MainConfig
import de.talnolor.map.screen.MapScreen
import hciserver.HciServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class EventScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * JUnit creates a new test class instance per test method, so each test gets its own server,
     * which stopServer closes.
     */
    private val server = HciServer(0)
    /**
     * next() never returns today: run on a Saturday it gives the Saturday seven days later, so the
     * tests never depend on the current day's events.
     */
    private val saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY))

    @Before
    fun pointAtServer() = MainConfig.instance.properties.set("HCI_URL", server.url)

    @After
    fun stopServer() {
        // MainConfig.instance outlives a single test, so the setting changed by
        // planButtonHiddenWhenTheSettingDisablesIt is reset here.
        MainConfig.instance.properties.set("EVENT_JOURNEY_PLANNING_DISABLED", "false")
        server.close()
    }

    private fun openEvents() {
        // Fragment navigation must run on the main thread; waitForIdle then lets the looper and
        // composition settle before any lookup.
        rule.runOnUiThread { rule.activity.navigate(EventScreenFragment(), 0) }
        rule.waitForIdle()
    }

    /** Chooses [date] in the date picker that the header's date opens. */
    private fun pickDate(date: LocalDate) {
        // Matched by substring because the full description also names the current date, as in
        // "Date Today, change date".
        rule.onNodeWithContentDescription("change date", substring = true).performClick()
        // The cast fails the test if the click opened no date picker or opened some other dialog.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        rule.runOnUiThread {
            // DatePicker months count from zero, so March (monthValue 3) is passed as 2.
            dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Unlike waitForText, this needs the whole node text to match and checks only once.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private val connectivity get() = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Collects the texts of classic TextViews depth first; Compose content is not made of
     * TextViews, so it never appears here.
     */
    private fun textViews(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun listShowsTheChosenDaysEventsAndReloadsOnDateChange() {
        openEvents()
        // Before any date is picked, the header names today.
        rule.onNodeWithContentDescription("Date Today, change date").assertExists()
        pickDate(saturday)
        waitForText("Home match")
        assertTrue(shown("Weekly market"))
        // A list entry's subtitle joins the start time and the venue.
        rule.onNodeWithText("15:30, Stadium").assertExists()

        pickDate(saturday.plusDays(1))
        waitForText("Organ concert")
        // Saturday's entries must be gone after the change, so the list is replaced, not extended.
        assertTrue(!shown("Home match") && !shown("Weekly market"))
    }

    @Test
    fun categoryFiltersTheListAndAllEventsClearsIt() {
        openEvents()
        pickDate(saturday)
        waitForText("Home match")
        rule.onNodeWithContentDescription("Filter All events", substring = true).performClick()
        rule.onNodeWithContentDescription("Category Sport").performClick()
        // Waits for the market to vanish under the Sport category, then checks that the sport
        // event stayed.
        rule.waitUntil(10_000) { !shown("Weekly market") }
        assertTrue(shown("Home match"))

        // The filter's description now names the chosen category.
        rule.onNodeWithContentDescription("Filter Sport", substring = true).performClick()
        rule.onNodeWithContentDescription("All events").performClick()
        waitForText("Weekly market")
        assertTrue(shown("Home match"))
    }

    @Test
    fun emptyAnswerTellsWhetherTheCategoryRestrictsIt() {
        openEvents()
        // Monday is expected to have no events at all, which gives the plain empty text.
        pickDate(saturday.plusDays(2))
        waitForText("No events found.")

        pickDate(saturday)
        waitForText("Weekly market")
        rule.onNodeWithContentDescription("Filter All events", substring = true).performClick()
        rule.onNodeWithContentDescription("Category Markets").performClick()
        pickDate(saturday.plusDays(1))
        // With Markets still chosen, Sunday's only event is filtered out, so the empty text names
        // the category instead.
        waitForText("No events found for the chosen category.")
        assertTrue(!shown("Organ concert"))
    }

    @Test
    fun offlineAndUnreachableServerShowTheirTexts() {
        openEvents()
        pickDate(saturday)
        waitForText("Weekly market")
        // The original network info is kept so it can be restored for the unreachable-server case.
        @Suppress("DEPRECATION") val network = connectivity.activeNetworkInfo
        // A null active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        rule.onNodeWithText("Weekly market").performClick()
        rule.waitForIdle()
        assertTrue(shown("The device is offline."))
        // The offline detail shows its notice and none of the description, whose text starts with
        // "Fruit".
        assertTrue(textViews(rule.activity.window.decorView).none { it.startsWith("Fruit") })

        // Returns to the list, since the detail screen replaced it.
        rule.runOnUiThread { rule.activity.supportFragmentManager.popBackStackImmediate() }
        pickDate(saturday.plusDays(1))
        waitForText("The device is offline.")
        assertTrue(!shown("Weekly market"))

        // The network comes back first, so closing the server yields the unreachable text instead
        // of the offline one.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        server.close()
        pickDate(saturday)
        waitForText("The events could not be loaded")
    }

    @Test
    fun openedEventShowsDescriptionAndButtonsAndMapButtonOpensMap() {
        openEvents()
        pickDate(saturday)
        waitForText("Weekly market")
        rule.onNodeWithText("Weekly market").performClick()
        rule.waitForIdle()
        // The description sits in a classic TextView, so it is found through textViews, not the
        // Compose finders.
        assertTrue(textViews(rule.activity.window.decorView).contains("Fruit, vegetables and bread from the farms around the town."))
        rule.onNodeWithText("Plan journey").assertExists()
        rule.onNodeWithText("Show on map").performClick()
        rule.waitForIdle()
        // The cast fails unless Show on map replaced the content with a MapScreen.
        val map = rule.activity.supportFragmentManager.findFragmentById(android.R.id.content) as MapScreen
        // Exactly one text view starts with "Map: ", and one of its lines must be the venue.
        assertTrue(textViews(map.requireView()).single { it.startsWith("Map: ") }.lines().contains("Market square"))
        // The map screen shows the Up arrow.
        assertTrue(rule.activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
    }

    @Test
    fun planButtonSearchesFromCurrentPositionToTheEventAndShowsTheResult() {
        val app = rule.activity.application
        // Location permission and a simulated GPS fix let the search start from the current
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply { longitude = 13.369549; latitude = 52.525589 })
        }
        openEvents()
        pickDate(saturday)
        waitForText("Weekly market")
        rule.onNodeWithText("Weekly market").performClick()
        rule.onNodeWithText("Plan journey").performClick()
        // Idles the main looper on each poll so posted work runs, until RequestParamsStore.result
        // holds a value.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); RequestParamsStore.result.value != null }
        rule.waitForIdle()
        val screen = rule.activity.supportFragmentManager.findFragmentById(android.R.id.content) as DialRequestResult
        val lines = textViews(screen.requireView())
        // Demands a non-empty list so that all() cannot pass with nothing shown; the lines
        // themselves serve as the failure message.
        assertTrue(lines.toString(), lines.isNotEmpty() && lines.all { it.endsWith("Current position → Market square") })
    }

    @Test
    fun planButtonHiddenWhenTheSettingDisablesIt() {
        // Set before the screen opens so that it reads the value; stopServer restores it.
        MainConfig.instance.properties.set("EVENT_JOURNEY_PLANNING_DISABLED", "true")
        openEvents()
        pickDate(saturday)
        waitForText("Home match")
        rule.onNodeWithText("Home match").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Show on map").assertExists()
        // Counts the nodes rather than asserting absence, so any Plan journey node fails the test.
        assertEquals(0, rule.onAllNodesWithText("Plan journey").fetchSemanticsNodes().size)
    }
}
