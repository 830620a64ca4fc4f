package app.core

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

// Marks the headline row as a heading for accessibility services
internal val HeadlineSemanticsLambda: SemanticsPropertyReceiver.() -> Unit = {
    heading()
}
