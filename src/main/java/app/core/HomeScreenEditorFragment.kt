/*
 * A fragment screen where the user reorders and toggles home-screen modules in a RecyclerView with
 * drag support. onAttach gets the view model and registers a done action. onCreateView builds the
 * adapter and touch helper, links them and observes the view model's module lists.
 * tryCommitChanges rebuilds the full module order from the adapter's active and inactive lists,
 * with a visibility list to match, and then either saves it or asks the user whether to save or
 * discard. moduleList is compared with the current active modules to choose which tracking event
 * to send.
 */
package app.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.R
import de.talnolor.tracking.Webbug

open class HomeScreenEditorFragment : BaseScreenFragment() {

    companion object {
        const val FLAG_NONE = 0
    }

    var saveInProgress = false

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: HomeModuleAdapter

    lateinit var viewModel: HomeScreenEditorViewModel

    var moduleList: List<HomeModule>? = null

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fetched in onAttach so the view model exists before onCreateView observes it.
        viewModel = ViewModelProvider(this).get(HomeScreenEditorViewModel::class.java)


        setTitle(context.getString(R.string.haf_title_home_screen_editor))
        isSubScreen = true

        // The done action passes true, so it saves directly without showing the save-or-discard
        // question.
        addSimpleMenuAction(R.string.haf_action_done, FLAG_NONE) {
            tryCommitChanges(true)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnRestoreListener(EditorRestoreListener(this))
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = inflater.inflate(R.layout.haf_screen_home_editor, container, false) as RecyclerView

        val callback = HomeModuleTouchCallback(requireContext())
        val touchHelper = ItemTouchHelper(callback)
        adapter = HomeModuleAdapter(requireContext(), touchHelper, recyclerView)

        // Observers are bound to viewLifecycleOwner, so they stop with the view rather than with
        // the fragment.
        viewModel.homeModules.observe(viewLifecycleOwner, HomeModulesObserver(this, 0))
        viewModel.homeModuleStates.observe(viewLifecycleOwner, HomeModuleStatesObserver(this, 0))
        // Set after construction because the callback was needed to build the touch helper, and
        // the adapter itself takes that helper.
        callback.adapter = adapter

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        touchHelper.attachToRecyclerView(recyclerView)

        return recyclerView
    }
    final override fun onResume() {
        super.onResume()
        saveInProgress = false
        Webbug.trackScreen(requireActivity(), "homescreen-editor")
    }

    fun tryCommitChanges(doSaveRemote: Boolean): Boolean {
        // Active modules come first, then inactive ones, and visibilities follow by index; e.g. 3
        // active and 2 inactive give VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE.
        val newModules = ArrayList<HomeModule>()
        newModules.addAll(adapter.activeModules)
        newModules.addAll(adapter.inactiveModules)
        val newVisibilities = ArrayList<HomeModule.Visibility>()
        for (i in 0 until adapter.activeModules.size) {
            newVisibilities.add(HomeModule.Visibility.VISIBLE)
        }
        for (i in 0 until adapter.inactiveModules.size) {
            newVisibilities.add(HomeModule.Visibility.INVISIBLE)
        }

        // Returns false without any dialog while a save is in progress or when nothing differs
        // from the view model's state.
        if (saveInProgress || !viewModel.hasChanges(newModules, newVisibilities)) {
            return false
        }

        // Without remote saving, the method only shows the question and returns true; the choice
        // is handled by the listener.
        if (!doSaveRemote) {
            val saveOrDiscardListener = SaveOrDiscardListener(this)
            QuestionDialog(requireContext(), R.string.haf_warning, R.string.haf_question_save_or_discard)
                .show(saveOrDiscardListener)
            return true
        } else {
            if (viewModel.hasChanges(newModules, newVisibilities)) {
                viewModel.homeModuleStore.save(newModules, newVisibilities)
            }
            val activeModules = adapter.activeModules
            val inactiveModules = adapter.inactiveModules
            val oldModules = moduleList
            if (activeModules != null && oldModules != null) {
                // Counts as a reorder when the sizes match, every active module is in the old list
                // and the order differs, e.g. [A, B] against [B, A].
                if (activeModules.size == oldModules.size && activeModules.all { e -> e in oldModules } &&
                    activeModules != oldModules
                ) {
                    Webbug.trackEvent("homescreen-modules-reordered")
                } else if (activeModules.size != oldModules.size) {
                    // A change in count sends both tag lists, each joined with " | ", e.g. "a |
                    // b".
                    val activeSB = StringBuilder()
                    val inactiveSB = StringBuilder()
                    for (activeModule in activeModules) {
                        activeSB.append(if (activeSB.isEmpty()) "" else " | ").append(activeModule.tag)
                    }
                    for (inactiveModule in inactiveModules) {
                        inactiveSB.append(if (inactiveSB.isEmpty()) "" else " | ").append(inactiveModule.tag)
                    }
                    Webbug.trackEvent("homescreen-modules-activated", Webbug.EventParameter("active", activeSB.toString()))
                    Webbug.trackEvent("homescreen-modules-deactivated", Webbug.EventParameter("inactive", inactiveSB.toString()))
                    return false
                }
            }
        }

        // Every path that saves returns false; only the question-dialog path returns true.
        return false
    }
}
