/*
 * Validates a connection request in a fixed order and reports the outcome through a callback.
 * check returns the first failure as a ValidationException value rather than throwing it. validate
 * hands that failure, or the success, to the callback and returns the same outcome.
 * Current-position locations are resolved before any coordinates are checked, so the later checks
 * see whatever the resolver left in those Location objects.
 */
package app.core

import android.content.Context
import de.talnolor.data.Location
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.utils.AppUtils
import de.talnolor.utils.CurrentPositionResolver
import java.io.IOException

/** Why a request did not pass validation. The order is kept: the texts of haf_request_validation_errors follow it by position. */
enum class ErrorCode {
    NO_POSITION_PERMISSION,
    POSITION_SERVICE_DISABLED,
    INVALID_COORDINATES,
    START_MISSING,
    TARGET_MISSING,
    START_EQUALS_TARGET,
    VIA_EQUALS_START,
    VIA_EQUALS_TARGET,
    TOO_CLOSE,
    VIA_UNRESOLVED,
    LOCATION_UNRESOLVED
}

/** A request that did not pass validation for [reason]; [location] is the location concerned, if any. */
class ValidationException(
    val reason: ErrorCode,
    val params: TalnolorConnectionRequestParams,
    val location: Location?
) : Exception(reason.name)

/**
 * Checks a connection request before it is sent. A current position in it is resolved to the
 * device's position first. The outcome goes to [callback].
 */
class RequestValidator(context: Context, private val callback: Callback) {

    interface Callback {
        fun onValidationInterrupted(params: RequestParams, reason: ErrorCode, location: Location?)

        fun onValidationComplete(params: RequestParams)
    }

    val positionResolver = CurrentPositionResolver(context)

    /** @return whether [params] passed. */
    fun validate(params: TalnolorConnectionRequestParams): Boolean {
        // The callback runs exactly once per call, before validate returns.
        val error = check(params)
        if (error == null) callback.onValidationComplete(params)
        else callback.onValidationInterrupted(params, error.reason, error.location)
        return error == null
    }

    private fun check(params: TalnolorConnectionRequestParams): ValidationException? {
        fun fail(reason: ErrorCode, location: Location?) = ValidationException(reason, params, location)
        // A missing start or target is reported before anything else, and the start is checked
        // first.
        val start = params.start ?: return fail(ErrorCode.START_MISSING, null)
        val target = params.target ?: return fail(ErrorCode.TARGET_MISSING, null)
        val via = params.via
        // For each current-position location, the permission is checked, then whether the service
        // is enabled, then resolution; the first of these that fails ends the check.
        for (location in listOfNotNull(start, target, via).filter { it.type == LocationType.CURRENT_POS }) {
            when {
                !positionResolver.hasPermission() -> return fail(ErrorCode.NO_POSITION_PERMISSION, location)
                !positionResolver.isEnabled() -> return fail(ErrorCode.POSITION_SERVICE_DISABLED, location)
                // An unknown position is a missing location: the user picks it instead.
                !positionResolver.resolve(location) -> return fail(
                    if (location === start) ErrorCode.START_MISSING else ErrorCode.TARGET_MISSING, location
                )
            }
        }
        // x and y are millionths of a degree (distanceMeters divides them by 1e6), so y must lie
        // within ±90° and x within ±180°. For example, y = 95,000,000 is 95° and fails. Only
        // locations that have a geoPoint are checked here.
        listOfNotNull(start, target, via).firstOrNull { it.geoPoint != null && (it.y !in -90_000_000..90_000_000 || it.x !in -180_000_000..180_000_000) }
            ?.let { return fail(ErrorCode.INVALID_COORDINATES, it) }
        if (start.geoPoint == null) return fail(ErrorCode.LOCATION_UNRESOLVED, start)
        if (target.geoPoint == null) return fail(ErrorCode.LOCATION_UNRESOLVED, target)
        // Compared with Location's equals; the via checks run only after start and target have
        // passed.
        if (start == target) return fail(ErrorCode.START_EQUALS_TARGET, target)
        if (via != null) {
            if (via.geoPoint == null) return fail(ErrorCode.VIA_UNRESOLVED, via)
            if (via == start) return fail(ErrorCode.VIA_EQUALS_START, via)
            if (via == target) return fail(ErrorCode.VIA_EQUALS_TARGET, via)
        }
        // Example: a start and target 80 m apart give TOO_CLOSE; at 100 m or more the request
        // passes.
        if (distanceMeters(start, target) < MIN_DISTANCE_METERS) return fail(ErrorCode.TOO_CLOSE, target)
        return null
    }

    /**
     * distanceBetween writes the distance in metres into the first array element, and that element
     * is returned.
     */
    private fun distanceMeters(a: Location, b: Location): Float = FloatArray(1).also {
        android.location.Location.distanceBetween(a.y / 1e6, a.x / 1e6, b.y / 1e6, b.x / 1e6, it)
    }[0]

    private companion object {
        /** Below this distance the way is walked, not searched. */
        const val MIN_DISTANCE_METERS = 100f
    }
}

/** What must hold before a validated request is sent. */
object RequestPreconditions {

    /** Fails when the device has no network connection. */
    fun check(context: Context): Result<Unit> =
        if (AppUtils.isDeviceOnline(context)) Result.success(Unit) else Result.failure(IOException("no network connection"))
}
