/*
 * A command-line tool rather than a test. main runs LaunchApp through JUnitCore so the Robolectric
 * runner sets up the environment, prints failure traces, and exits with 0 or 1. LaunchApp picks
 * the steps from screens by the app.screen property and resolves and starts the launcher activity.
 * It then applies those steps, prints the visible view tree, and draws the decor view into a
 * bitmap.
 */
package de.talnolor.run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * Not a test: `mvn -B -q test-compile exec:exec@run-app [-Dapp.screen=NAME]` starts the launcher
 * activity under Robolectric, opens the named screen the way a user reaches it, prints the texts on
 * screen and writes a PNG of the window to target/run-app.
 */
object RunApp {
    /** Screen name to the steps that open it from the launcher's first screen. */
    val screens: Map<String, (AppCompatActivity) -> Unit> = mapOf(
        "map" to { _ -> },
        // the options button on the map
        "map-options" to { a -> a.findViewById<View>(de.talnolor.android.R.id.map_options_button).performClick() },
        // a journey picked on the map, as the renderer reports it
        "journey" to { a -> (a.supportFragmentManager.findFragmentById(android.R.id.content) as de.talnolor.map.screen.MapScreen)
            .mapViewModel.selectedJourney.value = de.talnolor.data.Journey("Bus 42", "Main station") },
        "events" to { a -> (a as app.core.ViewNavigation).navigate(app.core.EventScreenFragment(), 0) },
        // Nothing in the program links to the editor: it is opened through the app's ViewNavigation.
        "home-editor" to { (it as app.core.ViewNavigation).navigate(app.core.HomeScreenEditorFragment(), 0) },
        "dial" to { a -> (a as app.core.ViewNavigation).navigate(app.core.KidsDialRequestFragment(), 7) },
    )

    /**
     * JUnitCore is needed because Robolectric only works inside its runner. The exit code reports
     * success to the build.
     */
    @JvmStatic fun main(args: Array<String>) {
        val r = JUnitCore.runClasses(LaunchApp::class.java)
        r.failures.forEach { println(it.trace) }
        exitProcess(if (r.wasSuccessful()) 0 else 1)
    }
}

/**
 * Native graphics mode makes View.draw produce real pixels for the PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test fun launch() {
        // A missing or empty property falls back to "map".
        val name = System.getProperty("app.screen").orEmpty().ifEmpty { "map" }
        // An unknown name fails with the list of known names.
        val open = RunApp.screens[name] ?: error("unknown screen '$name', known: ${RunApp.screens.keys}")
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // When the package manager gives no launch intent, an explicit MAIN/LAUNCHER intent for
        // the package is tried.
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.packageName)
        // Fails here if no activity resolves the intent.
        val info = ctx.packageManager.resolveActivity(intent, 0)!!.activityInfo
        println("launcher activity: ${info.name}")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The looper is idled before and after the screen steps so posted fragment transactions
        // finish before the dump.
        shadowOf(Looper.getMainLooper()).idle()
        open(activity)
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: $name")
        dump(activity.window.decorView, 0)
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the window has no
        // layout.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The app.out property overrides the output folder, and the file is named after the
        // screen.
        val file = File(System.getProperty("app.out", "target/run-app"), "$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        // Views that are invisible or gone are skipped together with all their children.
        if (v.visibility != View.VISIBLE) return
        // Only non-empty TextView text is appended, in quotes.
        val txt = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + txt)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
