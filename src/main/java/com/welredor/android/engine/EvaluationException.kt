package com.welredor.android.engine

/**
 * A call into the script failed; the message holds the call.
 */
class EvaluationException(code: String, cause: Throwable) : Exception("Error evaluating: $code", cause)
