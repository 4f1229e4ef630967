package com.welredor.android.event.api.model

import arrow.core.Either
import com.squareup.moshi.JsonClass
import com.welredor.android.common.model.RequestError
import java.util.Date

/**
 * The answer for one event of a batch: its HTTP code with the stored event or the error.
 */
@JsonClass(generateAdapter = true)
data class TrackBatchEventResponse(
    val code: Int,
    val event: TrackEventResponse?,
    val error: RequestError?
) {
    val result: Either<RequestError, TrackEventResponse>
        get() = event?.let { Either.right(it) } ?: Either.left(error ?: RequestError(null, "code $code"))
}

/**
 * The server's id for a stored event, and the time it stored.
 */
@JsonClass(generateAdapter = true)
data class TrackEventResponse(
    val id: String,
    val time: Date
)
