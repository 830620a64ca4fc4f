/*
 * Exposes the module store's two LiveData streams to the editor and compares edited lists against
 * them. hasChanges uses list equality. While a stream has no value yet, its null never equals a
 * list, so hasChanges reports a change.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

/** The home screen editor's modules and their visibilities, as the store holds them. */
class HomeScreenEditorViewModel(application: Application) : AndroidViewModel(application) {

    val homeModuleStore = HomeModuleStore(application)

    val homeModules: LiveData<List<HomeModule>> = homeModuleStore.modules

    val homeModuleStates: LiveData<List<HomeModule.Visibility>> = homeModuleStore.visibilities

    /** True when [modules] or their [visibilities] differ from those stored. */
    fun hasChanges(modules: List<HomeModule>, visibilities: List<HomeModule.Visibility>): Boolean =
        modules != homeModules.value || visibilities != homeModuleStates.value
}
