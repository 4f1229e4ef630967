package com.welredor.android.event.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * One event as the events API takes it.
 */
@JsonClass(generateAdapter = true)
data class TrackEventBody(
    @Json(name = "user_id") val userId: String,
    val name: String,
    val time: Date,
    @Json(name = "session_id") val sessionId: String,
    @Json(name = "visit_id") val visitId: String?,
    val segments: List<Int>,
    val properties: Map<String, Any>
)
