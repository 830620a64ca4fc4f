package de.talnolor.hci.model

/**
 * The HCI service methods the app sends. The constant name is the "meth" value on the wire; the
 * classes tell the parser how to read the "req" and "res" of a frame with this method.
 */
enum class HCIServiceMethod(
    val requestType: Class<out HCIServiceRequest>,
    val resultType: Class<out HCIServiceResult>
) {
    /** Connections between locations, from a date and time on. */
    TripSearch(HCIServiceRequest_TripSearch::class.java, HCIServiceResult_TripSearch::class.java),

    /** One connection again, with its tariff, from its reconstruction key. */
    Reconstruction(HCIServiceRequest_Reconstruction::class.java, HCIServiceResult_Reconstruction::class.java),

    /** Events of a date, optionally of one category. */
    EventList(HCIServiceRequest_EventList::class.java, HCIServiceResult_EventList::class.java)
}
