/*
 * Models HCI answers. Each result frame carries the method, an error code and a result object of
 * that method's resultType.
 */
package de.talnolor.hci.model

/**
 * An HCI result: one frame for each service request, in the same order.
 */
class HCIResult(var svcResL: List<HCIServiceResultFrame> = emptyList())

/** err is "OK" when the service answered, else an error name with errTxt telling why. */
class HCIServiceResultFrame(
    var meth: HCIServiceMethod? = null,
    var err: String? = null,
    var errTxt: String? = null,
    var res: HCIServiceResult? = null
)

/**
 * The base of the result types; HciClient casts res to the one the caller expects.
 */
abstract class HCIServiceResult

class HCIServiceResult_TripSearch(var outConL: List<HCIConnection> = emptyList()) : HCIServiceResult()

class HCIServiceResult_Reconstruction(var outConL: List<HCIConnection> = emptyList()) : HCIServiceResult()

class HCIServiceResult_EventList(var eventL: List<HCIEvent> = emptyList()) : HCIServiceResult()
