/*
 * Composable body that stacks four labelled text inputs with 10-unit spacers between them. Each of
 * the first three keeps its text in a remembered mutable state and has a remembered change
 * callback that writes to that state, so typed text survives recomposition. The third also takes
 * error foreground and background colors from the current app theme. The fourth shows fixed text
 * with a callback that ignores input.
 */
package app.core

import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda

@Suppress("UNCHECKED_CAST")
object TextFieldsContent : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the composer can skip, it jumps to the end of the group and leaves the earlier
        // output in place.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        // Each remembered value sits in its own replaceable group with a distinct key, so the
        // composer finds the same slot on every recomposition; Composer.Empty means first
        // composition, so the state is created and stored once.
        composer.startReplaceableGroup(-1456204656)
        var rememberedText1 = composer.rememberedValue()
        if (rememberedText1 === Composer.Empty) {
            // The first field starts empty, while the second and third start with "Input".
            rememberedText1 = mutableStateOf("")
            composer.updateRememberedValue(rememberedText1)
        }
        val text1 = rememberedText1 as MutableState<String>
        composer.endReplaceableGroup()
        // Reading the state value here means a change to text1 causes this body to recompose with
        // the new text.
        val value1 = text1.value
        composer.startReplaceableGroup(-1456204554)
        var rememberedChange1 = composer.rememberedValue()
        if (rememberedChange1 === Composer.Empty) {
            // Remembered so that each recomposition passes the same callback instance, which
            // writes into text1.
            rememberedChange1 = { newText: String -> text1.value = newText }
            composer.updateRememberedValue(rememberedChange1)
        }
        val onValueChange1 = rememberedChange1 as (String) -> Unit
        composer.endReplaceableGroup()
        TextInput("Label", value1, 0L, 0L, 0L, 0L, 0L, false, null, null, null, false, onValueChange1, composer, 6, 384, 4092)
        SpacerBox(androidx.compose.foundation.layout.e.g(Modifier, 10f), composer, 6)

        composer.startReplaceableGroup(-1456204411)
        var rememberedText2 = composer.rememberedValue()
        if (rememberedText2 === Composer.Empty) {
            rememberedText2 = mutableStateOf("Input")
            composer.updateRememberedValue(rememberedText2)
        }
        val text2 = rememberedText2 as MutableState<String>
        composer.endReplaceableGroup()
        val value2 = text2.value
        composer.startReplaceableGroup(-1456204312)
        var rememberedChange2 = composer.rememberedValue()
        if (rememberedChange2 === Composer.Empty) {
            rememberedChange2 = { newText: String -> text2.value = newText }
            composer.updateRememberedValue(rememberedChange2)
        }
        val onValueChange2 = rememberedChange2 as (String) -> Unit
        composer.endReplaceableGroup()
        TextInput("Label", value2, 0L, 0L, 0L, 0L, 0L, false, null, null, null, false, onValueChange2, composer, 6, 384, 4092)
        SpacerBox(androidx.compose.foundation.layout.e.g(Modifier, 10f), composer, 6)

        composer.startReplaceableGroup(-1456204233)
        var rememberedText3 = composer.rememberedValue()
        if (rememberedText3 === Composer.Empty) {
            rememberedText3 = mutableStateOf("Input")
            composer.updateRememberedValue(rememberedText3)
        }
        val text3 = rememberedText3 as MutableState<String>
        composer.endReplaceableGroup()
        val value3 = text3.value
        val themeLocal = LocalAppTheme
        // The theme is read twice, once for the foreground and once for the background, each in
        // its own group under the same key.
        composer.startReplaceableGroup(1003801869)
        val foregroundColors = (composer.consume(themeLocal) as AppTheme).colors
        composer.endReplaceableGroup()
        val errorForeground = foregroundColors.textInput.error.foreground
        composer.startReplaceableGroup(1003801869)
        val backgroundColors = (composer.consume(themeLocal) as AppTheme).colors
        composer.endReplaceableGroup()
        val errorBackground = backgroundColors.textInput.error.background
        composer.startReplaceableGroup(-1456203959)
        var rememberedChange3 = composer.rememberedValue()
        if (rememberedChange3 === Composer.Empty) {
            rememberedChange3 = { newText: String -> text3.value = newText }
            composer.updateRememberedValue(rememberedChange3)
        }
        val onValueChange3 = rememberedChange3 as (String) -> Unit
        composer.endReplaceableGroup()
        // Differs from the first two inputs only by the two error colors read from the theme.
        TextInput("Label", value3, errorForeground, errorBackground, 0L, 0L, 0L, false, null, null, null, false, onValueChange3, composer, 6, 384, 4080)
        SpacerBox(androidx.compose.foundation.layout.e.g(Modifier, 10f), composer, 6)

        // Fixed text and a no-op callback, so typing never changes this field and no remembered
        // state is needed.
        TextInput("Label", "not active", 0L, 0L, 0L, 0L, 0L, false, null, null, null, false, { _: String -> }, composer, 12582966, 384, 3964)
    }
}
