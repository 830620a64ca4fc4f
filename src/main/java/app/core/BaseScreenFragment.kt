/*
 * Gives each screen fragment a title and a menu that the hosting activity shows only while the
 * fragment is resumed. Screens register menu actions, optionally with icons, before the menu is
 * built. onCreateMenu adds one item per action with the title resource as its id, onPrepareMenu
 * applies visibility and icons, and onMenuItemSelected routes the chosen id back to its handler.
 * Title and up button are pushed to the activity on every resume. An optional back callback asks a
 * listener before it lets the back press through.
 */
package app.core

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider

/** Runs a screen's menu action. */
fun interface MenuActionHandler {
    fun onMenuAction(item: MenuItem)
}

/**
 * A screen of the app: a fragment with a title and menu actions that the hosting activity shows
 * while the screen is on top.
 */
open class BaseScreenFragment : Fragment(), MenuProvider {

    /**
     * Null until setTitle is called; showTitle then falls back to the application label.
     */
    private var title: CharSequence? = null

    /** A sub screen shows the up button. */
    var isSubScreen = false

    /**
     * Title resource (also the item id), show-as-action flags and handler, in the order added,
     * which is the order of the menu items.
     */
    private val menuActions = mutableListOf<Triple<Int, Int, MenuActionHandler>>()

    /** Hands view models the application of the screen's creation extras, not one the library's shared factory kept. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = ViewModelProvider.AndroidViewModelFactory()

    fun setTitle(title: CharSequence?) {
        this.title = title
        // When not resumed, onResume shows the title later, so a title set during view creation
        // still appears.
        if (isResumed) showTitle()
    }

    /**
     * Adds a menu item titled [titleRes]; the resource id is also the item's id. [flags] are the
     * item's show-as-action flags.
     */
    fun addSimpleMenuAction(titleRes: Int, flags: Int, handler: MenuActionHandler) {
        menuActions.add(Triple(titleRes, flags, handler))
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to the RESUMED state, so this screen's items are added while it is resumed and
        // removed again when it pauses.
        requireActivity().addMenuProvider(this, this, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        showTitle()
    }

    private fun showTitle() {
        val activity = requireActivity()
        activity.title = title ?: activity.applicationInfo.loadLabel(activity.packageManager)
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(isSubScreen)
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        for ((titleRes, flags, _) in menuActions) {
            menu.add(Menu.NONE, titleRes, Menu.NONE, titleRes).setShowAsAction(flags)
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Ids this screen did not add return false, so other menu providers or the activity can
        // handle them.
        val action = menuActions.firstOrNull { it.first == menuItem.itemId } ?: return false
        action.third.onMenuAction(menuItem)
        return true
    }

    /** Asked before the screen is left for the one below it; returning true keeps the screen. */
    fun interface OnRestoreListener {
        fun onRestore(): Boolean
    }

    /** Back (and up, which the activity hands to back) first asks [listener]. Call from onCreate on. */
    fun setOnRestoreListener(listener: OnRestoreListener) {
        val dispatcher = requireActivity().onBackPressedDispatcher
        // The callback is registered with this fragment as owner, so it only takes part while the
        // fragment's lifecycle is started.
        dispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (listener.onRestore()) return
                // The callback disables itself before re-dispatching, so the same press reaches
                // the next enabled callback or the default back handling instead of looping here.
                // It stays disabled afterwards.
                isEnabled = false
                dispatcher.onBackPressed()
            }
        })
    }

    /** Whether the screen shows its menu actions. */
    var hasMenu = true

    /**
     * Title resource to icon resource, filled only by the overload that takes an icon.
     */
    private val menuIcons = mutableMapOf<Int, Int>()
    private val tooltipBuilder = TooltipBuilder()

    /** As [addSimpleMenuAction], with the icon [iconRes]. */
    fun addSimpleMenuAction(titleRes: Int, iconRes: Int, flags: Int, handler: MenuActionHandler) {
        menuIcons[titleRes] = iconRes
        addSimpleMenuAction(titleRes, flags, handler)
    }

    override fun onPrepareMenu(menu: Menu) {
        // Visibility and icons are applied each time the menu is prepared, so a change to hasMenu
        // only shows once the menu is prepared again.
        for ((titleRes, _, _) in menuActions) menu.findItem(titleRes)?.setVisible(hasMenu)?.apply { menuIcons[titleRes]?.let { setIcon(it) } }
    }

    /** The tooltips of this screen. */
    fun getTooltipBuilder(): TooltipBuilder? = tooltipBuilder

    /** Gets the answers of a permission request, permission to granted. */
    open fun onPermissionsChanged(result: Map<String, Boolean>) {}
}
