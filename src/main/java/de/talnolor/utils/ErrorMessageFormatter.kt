package de.talnolor.utils

import android.content.Context
import app.core.ErrorCode
import de.talnolor.android.R
import de.talnolor.data.Location

object ErrorMessageFormatter {

    /** The message for a request that failed validation for [code]; it names [location] where it concerns one. */
    fun formatErrorForOutput(context: Context?, code: ErrorCode, location: Location?): CharSequence =
        context?.resources?.getStringArray(R.array.haf_request_validation_errors)?.get(code.ordinal)?.format(location?.name.orEmpty()).orEmpty()
}
