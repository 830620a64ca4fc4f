/*
 * Creates the process's single PlatformKit when the application object is built.
 */
package de.talnolor.app

import android.app.Application
import de.talnolor.platform.PlatformKit
import de.talnolor.platform.PlatformKitImpl

/** The app's Application (android:name in the manifest): creates the PlatformKit the program uses. */
class TalnolorApplication : Application() {

    val platformKit: PlatformKit = PlatformKitImpl()
}
