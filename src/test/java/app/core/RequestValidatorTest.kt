/*
 * Checks RequestValidator rule by rule through a recording callback. Every validate call makes the
 * callback append one pair: an error code with the place it concerns, or null to null on success.
 * outcome pops that pair and checks that validate's return value agrees with it. The second test
 * walks the current position through missing permission, disabled providers, no fix and a fix,
 * then checks how positionResolver keeps and drops a found fix.
 */
package app.core

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import de.talnolor.data.Location
import de.talnolor.data.request.connection.TalnolorConnectionRequestParams
import de.talnolor.utils.LocationUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestValidatorTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Queue of callback results; outcome removes index 0, so each validate call must add exactly
     * one entry or later checks read the wrong one.
     */
    private val outcomes = mutableListOf<Pair<ErrorCode?, Location?>>()
    private val validator by lazy {
        RequestValidator(app, object : RequestValidator.Callback {
            override fun onValidationInterrupted(params: RequestParams, reason: ErrorCode, location: Location?) {
                outcomes.add(reason to location)
            }

            override fun onValidationComplete(params: RequestParams) {
                outcomes.add(null to null)
            }
        })
    }

    private fun place(name: String, x: Int, y: Int) = Location(name).apply { type = Location.TYP_STATION; this.x = x; this.y = y }
    private val zoo = place("Zoo", 13332711, 52506920)
    private val museum = place("Museum", 13397600, 52521900)
    private val station = place("Main station", 13369549, 52525589)

    private fun outcome(start: Location?, target: Location?, via: Location? = null): Pair<ErrorCode?, Location?> {
        val passed = validator.validate(TalnolorConnectionRequestParams(start, target, via))
        // A null code means success, so validate must return true exactly then.
        return outcomes.removeAt(0).also { assertEquals(it.first == null, passed) }
    }

    @Test
    fun rulesInTheirOrder() {
        // The texts of haf_request_validation_errors follow these positions.
        assertEquals(listOf(3, 4, 10), listOf(ErrorCode.START_MISSING, ErrorCode.TARGET_MISSING, ErrorCode.LOCATION_UNRESOLVED).map { it.ordinal })

        assertEquals(null to null, outcome(zoo, museum))
        assertEquals(ErrorCode.START_MISSING to null, outcome(null, museum))
        assertEquals(ErrorCode.TARGET_MISSING to null, outcome(zoo, null))
        // x 200_000_000 is 200 degrees of longitude in the millionths scale, outside the valid
        // range, and the error names that place.
        val far = place("Far", 200_000_000, 52_000_000)
        assertEquals(ErrorCode.INVALID_COORDINATES to far, outcome(zoo, far))
        val unknown = Location("Castle")
        // An unresolved start or target reports the unresolved place itself.
        assertEquals(ErrorCode.LOCATION_UNRESOLVED to unknown, outcome(unknown, museum))
        assertEquals(ErrorCode.LOCATION_UNRESOLVED to unknown, outcome(zoo, unknown))
        // A separate object with Zoo's name and coordinates still counts as the same place as the
        // start.
        assertEquals(ErrorCode.START_EQUALS_TARGET to zoo, outcome(zoo, place("Zoo", 13332711, 52506920)))
        // Via rules come after start and target pass. An unresolved via, or a via equal to start
        // or to target, is reported with the via; Main station as via passes.
        assertEquals(ErrorCode.VIA_UNRESOLVED to unknown, outcome(zoo, museum, unknown))
        assertEquals(ErrorCode.VIA_EQUALS_START to zoo, outcome(zoo, museum, zoo))
        assertEquals(ErrorCode.VIA_EQUALS_TARGET to museum, outcome(zoo, museum, museum))
        assertEquals(null to null, outcome(zoo, museum, station))
        // Zoo gate lies about 20 m east and 20 m north of Zoo (289 and 180 millionths of a
        // degree), close enough to be rejected as TOO_CLOSE.
        val nextDoor = place("Zoo gate", 13333000, 52507100)
        assertEquals(ErrorCode.TOO_CLOSE to nextDoor, outcome(zoo, nextDoor))
    }

    @Test
    fun currentPositionIsResolvedOrNamesWhatIsMissing() {
        val here = LocationUtils.createCurrentPosition(app)
        // No permission has been granted yet, so the current position fails first on permission.
        assertEquals(ErrorCode.NO_POSITION_PERMISSION to here, outcome(here, zoo))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Enables only the passive provider and disables every other, which counts as the position
        // service being off.
        locationManager.getProviders(false).forEach { shadowOf(locationManager).setProviderEnabled(it, it == LocationManager.PASSIVE_PROVIDER) }
        assertEquals(ErrorCode.POSITION_SERVICE_DISABLED to here, outcome(here, zoo))

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With GPS on but no fix, an unresolved current position reports the missing start or
        // target, depending on which side it stands.
        assertEquals(ErrorCode.START_MISSING to here, outcome(here, zoo))
        assertEquals(ErrorCode.TARGET_MISSING to here, outcome(zoo, here))

        shadowOf(locationManager).simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 13.369549; latitude = 52.525589; accuracy = 20f; time = System.currentTimeMillis()
        })
        // After a fix, validation fills here in place: coordinates in millionths of a degree and
        // the accuracy in whole metres.
        assertEquals(null to null, outcome(here, zoo))
        assertEquals(listOf(13369549, 52525589, 20), listOf(here.x, here.y, here.accuracyInMeters))

        // A fix found before is used while no provider has one, until location access is withdrawn.
        locationManager.getProviders(false).forEach { shadowOf(locationManager).setLastKnownLocation(it, null) }
        // resolve still succeeds from the remembered fix although every provider's last known
        // location was cleared; a withdrawn fine-location permission makes it forget that fix.
        assertTrue(validator.positionResolver.resolve(Location()))
        validator.positionResolver.onPermissionStateChange(mapOf(Manifest.permission.ACCESS_FINE_LOCATION to false))
        assertFalse(validator.positionResolver.resolve(Location()))
    }
}
