/*
 * Defines the theme values as static composition locals with built-in defaults, which composables
 * read through AppTheme; a screen can override them by providing other values. Static locals suit
 * values that rarely change, because changing one recomposes the whole provided subtree, not only
 * its readers.
 */
package de.talnolor.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's colours for Compose screens. */
class AppColors(val background: Color, val text: Color, val headerBackground: Color, val scrim: Color)

/** The app's spacings and sizes for Compose screens. */
class AppDimensions(
    val spacingSmall: Dp,
    val spacingMedium: Dp,
    val listItemMinHeight: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp
)

/** The app's text styles for Compose screens. */
class AppTypography(val body: TextStyle)

/** The theme values a composition reads; a screen may provide others. */
object ThemeLocals {
    /**
     * This default is used when no provider sits above the reader.
     */
    val LocalColors = staticCompositionLocalOf {
        AppColors(
            background = Color.White,
            text = Color(0xFF1E1E1E),
            headerBackground = Color(0xFFE3ECF7),
            scrim = Color(0x66000000)
        )
    }
    val LocalDimensions = staticCompositionLocalOf {
        AppDimensions(spacingSmall = 8.dp, spacingMedium = 16.dp, listItemMinHeight = 48.dp, horizontalPadding = 16.dp, verticalPadding = 8.dp)
    }
}

/**
 * Typography is read from this local directly; AppTheme has no accessor for it.
 */
val LocalAppTypography = staticCompositionLocalOf { AppTypography(body = TextStyle(fontSize = 16.sp)) }

/** The current theme's colours and dimensions. */
object AppTheme {
    val colors: AppColors
        /**
         * The getters are Composable because reading current needs a composition.
         */
        @Composable get() = ThemeLocals.LocalColors.current
    val dimensions: AppDimensions
        @Composable get() = ThemeLocals.LocalDimensions.current
}
