/*
 * Reads and writes the home modules' order and visibilities as one string in the "home_modules"
 * preferences file. The constructor loads them into LiveData that the editor observes, and save()
 * writes the string, then republishes copies of what was saved.
 */
package app.core

import android.content.Context
import androidx.lifecycle.MutableLiveData
import de.talnolor.app.MainConfig

/**
 * Keeps the home modules' order and visibilities in the app's shared preferences. Until the first
 * save, the modules are those of the setting HOME_MODULES (tags separated by commas), all visible.
 */
class HomeModuleStore(context: Context) {

    private val preferences = context.getSharedPreferences("home_modules", Context.MODE_PRIVATE)

    /** The modules in their saved order, and their visibilities by index. */
    val modules = MutableLiveData<List<HomeModule>>()
    val visibilities = MutableLiveData<List<HomeModule.Visibility>>()

    init {
        val saved = preferences.getString(KEY_MODULES, null)
        // The saved string is tag:VISIBILITY pairs separated by commas, such as
        // "news:VISIBLE,map:INVISIBLE". valueOf throws on an unknown visibility name.
        val entries = saved?.split(",")?.map { it.substringBefore(":") to HomeModule.Visibility.valueOf(it.substringAfter(":")) }
            ?: MainConfig.instance.properties.getString("HOME_MODULES", "").split(",").map { it.trim() }
                .filter { it.isNotEmpty() }.map { it to HomeModule.Visibility.VISIBLE }
        modules.value = entries.map { HomeModule(it.first) }
        visibilities.value = entries.map { it.second }
    }

    fun save(modules: List<HomeModule>, visibilities: List<HomeModule.Visibility>) {
        // visibilities must be at least as long as modules, since they are read by the same index.
        val entries = modules.indices.joinToString(",") { "${modules[it].tag}:${visibilities[it]}" }
        preferences.edit().putString(KEY_MODULES, entries).apply()
        // postValue lets save run off the main thread. The copies keep later edits of the caller's
        // lists out of the published values.
        this.modules.postValue(modules.toList())
        this.visibilities.postValue(visibilities.toList())
    }

    companion object {
        const val KEY_MODULES = "modules"
    }
}
