/*
 * Three vehicle kinds, one of which is an explicit unknown.
 */
package haf

enum class EmobilVehicleType {
    TYPE_UNKNOWN,
    TYPE_ECAR,
    TYPE_PEDELEC,
}
