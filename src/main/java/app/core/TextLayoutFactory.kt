package app.core

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density

/**
 * Factory for creating [Paragraph] objects.
 */
object TextLayoutFactory {
    /**
     * Generate a [Paragraph] using the provided data.
     *
     * @param text Raw text for paragraph.
     * @param style Text style for paragraph.
     * @param constraints [Constraints] used to determine paragraph width to wrap text.
     * @param density Reference density for UI.
     * @param fontFamilyResolver Object that resolves provided fonts.
     * @param spanStyles [List] of [SpanStyle] ranges used for the paragraph.
     * Defaults to an empty list.
     * @param placeholders Placeholders to be dropped in the paragraph.
     * @param maxLines Maximum number of lines to render. Defaults to int MAX_VALUE.
     */
    @JvmStatic
    fun createTextLayout(text: String,
                         style: TextStyle,
                         constraints: Constraints,
                         density: Density,
                         fontFamilyResolver: FontFamily.Resolver,
                         spanStyles: List<AnnotatedString.Range<SpanStyle>> = listOf(),
                         placeholders: List<AnnotatedString.Range<Placeholder>> = listOf(),
                         maxLines: Int = Int.MAX_VALUE
    ) : Paragraph {

        // The intrinsics do not depend on width; wrapping width comes only from the constraints
        // passed below. Span and placeholder ranges index into text, so they must fit its length.
        val intrinsics = ParagraphIntrinsics(text,
            style,
            spanStyles,
            placeholders,
            density,
            fontFamilyResolver)

        // With ellipsis off, text beyond maxLines is cut with no ellipsis shown. The default of
        // Int.MAX_VALUE means there is effectively no line limit, so height grows with the text.
        return Paragraph(
            paragraphIntrinsics = intrinsics,
            maxLines = maxLines,
            overflow = TextOverflow.Clip,
            constraints = constraints
        )
    }
}
