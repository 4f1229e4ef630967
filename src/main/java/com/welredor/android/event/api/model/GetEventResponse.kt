package com.welredor.android.event.api.model

import com.squareup.moshi.Json
import java.util.Date

/**
 * One of the user's past events as the events API returns it.
 */
data class GetEventResponse(
    val id: String,
    val name: String,
    val properties: Map<String, Any>?,
    val segments: List<Int>?,
    @Json(name = "session_id") val sessionId: String?,
    val time: Date,
    @Json(name = "user_id") val userId: String?,
    @Json(name = "visit_id") val visitId: String?
)
