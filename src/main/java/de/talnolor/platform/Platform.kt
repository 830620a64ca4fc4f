/*
 * Lists the platforms; GOOGLE is the only one.
 */
package de.talnolor.platform

/** The platform whose services the app runs on. */
enum class Platform {
    GOOGLE
}
