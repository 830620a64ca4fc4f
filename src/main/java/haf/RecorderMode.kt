/*
 * Keeps the recorder modes as Int constants, not an enum. fromName ignores case, so "record" maps
 * to 2.
 */
package haf

/**
 * What the HCI client does with HciRecorder: nothing, record each exchange, or answer from the
 * recordings instead of the network.
 */
object RecorderMode {
    const val OFF = 1
    const val RECORD = 2
    const val PLAYBACK = 3

    /** @throws IllegalArgumentException for a name that is none of OFF, RECORD and PLAYBACK. */
    fun fromName(name: String): Int = when (name.uppercase()) {
        "OFF" -> OFF
        "RECORD" -> RECORD
        "PLAYBACK" -> PLAYBACK
        else -> throw IllegalArgumentException("unknown HCI recorder mode: $name")
    }
}
