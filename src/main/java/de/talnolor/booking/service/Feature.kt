/*
 * Two taxi order options, LARGE and ECO, which carry no data of their own.
 */
package de.talnolor.booking.service

/**
 * Options of a taxi order.
 */
enum class Feature {
    LARGE,
    ECO,
}
