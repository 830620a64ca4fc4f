/*
 * Reads the app's boolean switches from properties that are loaded once from the class path.
 * ConfigStore wraps the Properties object. If the resource is missing, the store stays empty and
 * every lookup falls back to its default.
 */
package de.talnolor.app

import java.util.Properties

/**
 * The app's settings, read from its plain config file (config.properties on the class path).
 */
class MainConfig(val properties: ConfigStore) {

    /**
     * Any value other than "true", ignoring case, reads as false; for example, "yes" gives false.
     */
    fun getBoolean(key: String, default: Boolean): Boolean =
        properties.getString(key, default.toString()).toBoolean()

    fun isEventJourneyPlanningDisabled(): Boolean = getBoolean("EVENT_JOURNEY_PLANNING_DISABLED", false)

    companion object {
        @JvmStatic
        val instance: MainConfig by lazy { MainConfig(ConfigStore.load("config.properties")) }
    }
}

/**
 * Key-value settings; [set] lets a run point a setting elsewhere (e.g. a URL at this machine).
 */
class ConfigStore(private val values: Properties) {

    /** Throws when the key is absent and no default is given. */
    fun getString(key: String, default: String?): String = values.getProperty(key, default)

    fun set(key: String, value: String) {
        values.setProperty(key, value)
    }

    companion object {
        fun load(name: String): ConfigStore = ConfigStore(Properties().apply {
            ConfigStore::class.java.classLoader?.getResourceAsStream(name)?.use { load(it) }
        })
    }
}
