/*
 * Composable body that draws the text input label, or skips drawing when the composer reports
 * nothing changed.
 */
package app.core

import kotlin.jvm.internal.Lambda

object LabelContent : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            TextInputLabel(composer, 0)
        }
    }
}
