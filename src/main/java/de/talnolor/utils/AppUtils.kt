package de.talnolor.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppUtils {

    /**
     * Starts an ACTION_VIEW intent for [url] with the given Intent [flags].
     * @return false if no activity handles the url.
     */
    fun viewUrl(context: Context, url: String, flags: Int): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(flags)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
