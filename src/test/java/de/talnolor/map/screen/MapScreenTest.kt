/*
 * Starts MainActivity under Robolectric for each test and checks the map screen. The tests cover
 * the first renderer text, the options bottom sheet opening and closing, and how sheet toggles
 * change the map view model and the logged events. They also cover floor choosing, opening a
 * journey screen and coming back, and how the map area appears to accessibility. The main looper
 * is idled after setup and after actions that post work, because fragment changes only take effect
 * when the looper runs.
 */
package de.talnolor.map.screen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.CompoundButton
import android.widget.TextView
import app.core.Floor
import app.core.JourneyScreen
import de.talnolor.android.map.R
import de.talnolor.app.MainActivity
import de.talnolor.data.Journey
import de.talnolor.map.MapRendererStandIn
import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.maps.view.MapMaterialBottomSheet
import de.talnolor.ui.view.MultiStateToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    /**
     * Idling after setup lets the posted fragment transaction finish before any test reads
     * screen().
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The current screen is whatever fragment sits in the content container. It changes on
     * navigation, so it is looked up each time.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(android.R.id.content)
    private val map get() = screen() as MapScreen
    private fun <T : View> find(id: Int): T = activity.findViewById(id)
    /**
     * Only direct children of the map root are searched. null means no sheet is attached, which is
     * how the tests tell that it is closed.
     */
    private fun sheet(): MapMaterialBottomSheet? =
        (map.requireView() as ViewGroup).let { root -> (0 until root.childCount).map(root::getChildAt) }
            .filterIsInstance<MapMaterialBottomSheet>().firstOrNull()
    private fun openSheet(): MapMaterialBottomSheet {
        // The click goes through the activity, so the sheet only exists after the looper is idled.
        find<View>(R.id.map_options_button).performClick()
        idle()
        return sheet()!!
    }

    @Test
    fun startShowsTheMapScreenWithItsFirstMapMode() {
        assertTrue(screen() is MapScreen)
        val renderer = find<ViewGroup>(R.id.map_area).getChildAt(0) as MapRendererStandIn
        assertEquals("Map: Standard", renderer.text)
    }

    @Test
    fun optionsButtonHandsTheOptionsItemToTheActivityWhichOpensTheSheetAndCloseRemovesIt() {
        assertNull(sheet())
        val sheet = openSheet()
        sheet.findViewById<View>(R.id.image_map_flyout_close).performClick()
        assertNull(sheet())
    }

    @Test
    fun sheetSwitchesMapModeLayersAndWalkCirclesAndTracksLayers() {
        val sheet = openSheet()
        val model = map.mapViewModel
        // The second child of the toggle is expected to select the mode with id "satellite".
        sheet.findViewById<MultiStateToggleButton>(R.id.button_map_material).getChildAt(1).performClick()
        assertEquals("satellite", model.selectedMapMode.value?.id)

        sheet.findViewById<CompoundButton>(R.id.button_map_live_map).performClick()
        sheet.findViewById<CompoundButton>(R.id.button_map_network).performClick()
        sheet.findViewById<CompoundButton>(R.id.button_map_walk_circles).performClick()
        assertTrue(model.mapLayerState.value!!.liveMap)
        assertTrue(model.mapLayerState.value!!.networkLayer)
        assertTrue(model.walkCircleState.value!!.enabled)
        sheet.findViewById<CompoundButton>(R.id.button_map_network).performClick()
        assertFalse(model.mapLayerState.value!!.networkLayer)

        // Only layer changes are logged, in click order: the live map gives "livemap" and the
        // network layer "routemap". Walk circles and the mode switch add no event.
        val events = ShadowLog.getLogsForTag("Webbug").map { it.msg }
        assertEquals(listOf(
            "event mobilitymap-layer-added {type=livemap}",
            "event mobilitymap-layer-added {type=routemap}",
            "event mobilitymap-layer-removed {type=routemap}",
        ), events)
    }

    @Test
    fun choosingAFloorSelectsItAndNoFloorLeavesTheSelection() {
        val chooser = find<FloorChooserView>(R.id.map_floor_chooser)
        chooser.setFloors(listOf(Floor(0, "G"), Floor(1, "1")))
        // Clicking the first child selects Floor(1, "1"), so the chooser lists the floors in
        // reverse of the given order.
        chooser.getChildAt(0).performClick()
        assertEquals(Floor(1, "1"), map.mapViewModel.selectedFloor.value)
        // An empty floor list keeps the earlier selection rather than clearing it.
        chooser.setFloors(emptyList())
        assertEquals(Floor(1, "1"), map.mapViewModel.selectedFloor.value)
    }

    @Test
    fun selectingAJourneyOpensItsScreenOnceAndUpReturnsToTheMap() {
        // Setting the journey is enough to open its screen once the looper runs.
        map.mapViewModel.selectedJourney.value = Journey("Bus 42", "Main station")
        idle()
        val journey = screen() as JourneyScreen
        // The screen text is the name, a newline, an arrow and the destination, and the activity
        // title becomes the journey name.
        assertEquals("Bus 42\n→ Main station", (journey.requireView() as TextView).text)
        assertEquals("Bus 42", activity.title)
        activity.onSupportNavigateUp()
        idle()
        assertTrue(screen() is MapScreen)
    }

    @Test
    fun mapAreaIsOneAccessibilityItemUntilClicked() {
        val area = find<ViewGroup>(R.id.map_area)
        val child = area.getChildAt(0)
        assertEquals(activity.getString(de.talnolor.android.R.string.haf_map_content_description), area.contentDescription)
        // Before a click, the area carries one description and hides its child from accessibility,
        // so a screen reader sees a single item.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, child.importantForAccessibility)

        // The click action is handled, after which the description is removed and the child
        // becomes reachable again.
        assertTrue(area.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null))
        assertNull(area.contentDescription)
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, child.importantForAccessibility)
    }
}
