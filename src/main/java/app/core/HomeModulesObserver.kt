/*
 * Keeps the home screen editor's list in step with two LiveData streams: the stored modules and
 * their visibilities. Whichever observer fires passes its new value and reads the other stream's
 * current value from the view model, so the list always shows the latest pair. Both observers go
 * through showModules, which refills the adapter and then snapshots its active modules into the
 * fragment.
 */
package app.core

import androidx.lifecycle.Observer

/** Shows the stored modules in the editor's list; [kind] 0 is the only kind the editor uses. */
class HomeModulesObserver(private val fragment: HomeScreenEditorFragment, @Suppress("UNUSED_PARAMETER") kind: Int) : Observer<List<HomeModule>> {
    /**
     * Before the visibilities have loaded, orEmpty hands an empty list, so the modules still show.
     */
    override fun onChanged(value: List<HomeModule>) =
        showModules(fragment, value, fragment.viewModel.homeModuleStates.value.orEmpty())
}

/** Shows the stored visibilities in the editor's list; [kind] 0 is the only kind the editor uses. */
class HomeModuleStatesObserver(private val fragment: HomeScreenEditorFragment, @Suppress("UNUSED_PARAMETER") kind: Int) :
    Observer<List<HomeModule.Visibility>> {
    override fun onChanged(value: List<HomeModule.Visibility>) =
        showModules(fragment, fragment.viewModel.homeModules.value.orEmpty(), value)
}

/** Fills the list and remembers the active modules as those the changes are tracked against. */
private fun showModules(fragment: HomeScreenEditorFragment, modules: List<HomeModule>, visibilities: List<HomeModule.Visibility>) {
    fragment.adapter.setModules(modules, visibilities)
    // toList copies the active modules, so the snapshot stays fixed while the user edits the
    // adapter's list.
    fragment.moduleList = fragment.adapter.activeModules.toList()
}
