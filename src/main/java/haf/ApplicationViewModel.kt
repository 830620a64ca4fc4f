package haf

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** A view model that holds the application. */
abstract class ApplicationViewModel(application: Application) : AndroidViewModel(application)
