package com.welredor.android.engine.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An event as the script sees it; time is a DateAdapter string.
 */
@JsonClass(generateAdapter = true)
data class Event(
    val name: String,
    val properties: Map<String, Any>,
    val time: String,
    @Json(name = "session_id") val sessionId: String?
)
