/*
 * Lets the app.core screens reach MainConfig, its property store and its boolean settings under
 * their own names, and names the two answers to the client info question.
 */
package app.core

import de.talnolor.app.ConfigStore
import de.talnolor.app.MainConfig

/** The app's settings (config.properties) under the names the app.core screens use. */
typealias AppConfig = MainConfig

typealias PreferenceHolder = MainConfig

val MainConfig.configStore: ConfigStore get() = properties

fun MainConfig.get(key: String, default: Boolean): Boolean = getBoolean(key, default)

/** Whether the device's client info may go to the server. */
enum class ClientInfoPermission { GRANTED, DENIED }
