// Stand-in for the sign-in service (not included here): hands out one access token per process.
package de.talnolor.signin

import java.util.UUID

/**
 * Plays the signed-in customer: the booking server takes the token as the customer's identity.
 */
object SignInStandIn {
    private val token = "standin-" + UUID.randomUUID()

    @Suppress("RedundantSuspendModifier")
    suspend fun accessToken(): String = token
}
