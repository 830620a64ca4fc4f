/*
 * Models what is sent to HCI. A request holds frames, and each frame pairs a method with a request
 * object of the class that HCIServiceMethod names for that method.
 */
package de.talnolor.hci.model

/**
 * An HCI request: one or more service requests, each named by its method.
 */
class HCIRequest(var svcReqL: List<HCIServiceRequestFrame> = emptyList())

/**
 * meth and req must match: req is meant to be of the requestType of meth.
 */
class HCIServiceRequestFrame(var meth: HCIServiceMethod? = null, var req: HCIServiceRequest? = null)

abstract class HCIServiceRequest

/** Date "yyyyMMdd" and time "HHmmss" of the first departure; numF is the number of connections. */
class HCIServiceRequest_TripSearch(
    var depLocL: List<HCILocation> = emptyList(),
    var arrLocL: List<HCILocation> = emptyList(),
    var outDate: String? = null,
    var outTime: String? = null,
    var numF: Int? = null
) : HCIServiceRequest()

/**
 * Asks again for the connection identified by ctxRecon from an earlier connection.
 */
class HCIServiceRequest_Reconstruction(var ctxRecon: String? = null) : HCIServiceRequest()

/** Date "yyyyMMdd"; a null category asks for the events of all categories. */
class HCIServiceRequest_EventList(var date: String? = null, var cat: String? = null) : HCIServiceRequest()
