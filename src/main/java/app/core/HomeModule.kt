/*
 * Names a home screen module by tag, with its two visibility states in the editor.
 */
package app.core

/** A module of the home screen, named by its tag in the settings (HOME_MODULES). */
data class HomeModule(val tag: String) {

    enum class Visibility { VISIBLE, INVISIBLE }
}
