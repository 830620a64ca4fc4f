/*
 * Hashes text with SHA-1 and writes the digest as a hex string.
 */
package de.talnolor.utils

import java.security.MessageDigest

object EncryptionUtils {

    /** The SHA-1 digest of the UTF-8 bytes of [text], as 40 lower-case hex digits. */
    @JvmStatic
    fun sha(text: String): String =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
