/*
 * Picks the user-facing text for a failed request or a failed validation. The validation text is
 * the entry of haf_request_validation_errors at the ErrorCode's ordinal, so that array must list
 * the messages in enum order, and a null context gives an empty text.
 */
package de.talnolor.utils

import android.content.Context
import app.core.ErrorCode
import app.core.ResponseError
import de.talnolor.android.R
import de.talnolor.data.Location

/** Turns errors into the texts the screens show. */
object ErrorMessageFormatter {

    /** The text for a failed request; a server's own error text is added to the server error. */
    fun formatErrorForOutput(context: Context, error: ResponseError): CharSequence = when (error.type) {
        // The when lists every ResponseErrorType, so a new type will not compile until it gets a
        // text here.
        ResponseError.ResponseErrorType.RESPONSE_EMPTY -> context.getString(R.string.haf_no_event_found)
        ResponseError.ResponseErrorType.DEVICE_OFFLINE -> context.getString(R.string.haf_error_device_offline)
        // A null server message fills the placeholder with an empty string.
        ResponseError.ResponseErrorType.SERVER -> context.getString(R.string.haf_error_server, error.message.orEmpty())
    }

    /** The message for a request that failed validation for [code]; it names [location] where it concerns one. */
    fun formatErrorForOutput(context: Context?, code: ErrorCode, location: Location?): CharSequence =
        context?.resources?.getStringArray(R.array.haf_request_validation_errors)?.get(code.ordinal)?.format(location?.name.orEmpty()).orEmpty()
}
