package de.talnolor.utils

import android.content.Context
import app.core.ResponseError
import de.talnolor.android.R

/** Turns errors into the texts the screens show. */
object ErrorMessageFormatter {

    /** The text for a failed request; a server's own error text is added to the server error. */
    fun formatErrorForOutput(context: Context, error: ResponseError): CharSequence = when (error.type) {
        ResponseError.ResponseErrorType.RESPONSE_EMPTY -> context.getString(R.string.haf_no_event_found)
        ResponseError.ResponseErrorType.DEVICE_OFFLINE -> context.getString(R.string.haf_error_device_offline)
        ResponseError.ResponseErrorType.SERVER -> context.getString(R.string.haf_error_server, error.message.orEmpty())
    }
}
