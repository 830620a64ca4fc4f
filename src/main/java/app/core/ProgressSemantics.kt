package app.core

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

// Adds no properties; used together with mergeDescendants to merge the label into one node
val ProgressSemantics: SemanticsPropertyReceiver.() -> Unit = {}
