package de.talnolor.proguard

/**
 * Marks a class whose fields are read and written by reflection (JSON), so a shrinker keeps their
 * names.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class KeepFields
