/*
 * Starts the app with the map screen and navigates by replacing the content fragment. Every
 * navigation goes onto the back stack, and the up button acts as back. A menu selection is passed
 * to the top screen when that screen is a MenuProvider.
 */
package de.talnolor.app

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import app.core.ViewNavigation
import de.talnolor.map.screen.MapScreen

/**
 * The launcher: hosts the app's screens as fragments, the map screen first.
 */
class MainActivity : AppCompatActivity(), ViewNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the screens, so the map screen is added only
        // on the first start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, MapScreen()).commit()
        }
    }

    override fun navigate(fragment: Fragment, flags: Int) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** An item selected here, from the action bar or handed on by a screen, goes to the screen on top. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = supportFragmentManager.findFragmentById(android.R.id.content) as? MenuProvider
        // The top screen sees the item only when the superclass did not handle it.
        return super.onOptionsItemSelected(item) || screen?.onMenuItemSelected(item) == true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
