/*
 * Lists the steps a failed booking asks of the user, from retrying later to supplying missing
 * data.
 */
package haf

/**
 * What a booking error asks the user to do.
 */
enum class BookingErrorStage {
    TRY_AGAIN_LATER,
    MISSING_PROFILE_DATA,
    MISSING_VALIDATION,
    MISSING_TERMS_CONDITIONS,
    MISSING_PIN,
}
