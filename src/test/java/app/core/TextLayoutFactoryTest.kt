/*
 * Lays out a long repeated sentence with TextLayoutFactory at 14 sp, density 1 and a maximum width
 * of 300 px. Native graphics mode makes Robolectric measure real glyphs. The test checks that the
 * text wraps within the width and that maxLines cuts both line count and height.
 */
package app.core

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLayoutFactoryTest {
    /**
     * Six copies of one sentence, long enough to need several lines at 300 px.
     */
    private val text = "Departure from the main station every ten minutes, platform changes possible. ".repeat(6)

    private fun layout(maxLines: Int = Int.MAX_VALUE) = TextLayoutFactory.createTextLayout(
        text, TextStyle(fontSize = 14.sp), Constraints(maxWidth = 300), Density(1f),
        createFontFamilyResolver(ApplicationProvider.getApplicationContext<android.content.Context>()), maxLines = maxLines
    )

    @Test
    fun longTextWrapsIntoLinesAndMaxLinesCapsThem() {
        val full = layout()
        // More than three lines shows the text wrapped; the width must stay within the constraint.
        assertTrue("wrapped into ${full.lineCount} lines", full.lineCount > 3)
        assertTrue(full.width <= 300f)
        val capped = layout(maxLines = 2)
        assertEquals(2, capped.lineCount)
        // Two capped lines take less height than the full layout.
        assertTrue(capped.height < full.height)
    }
}
