package com.welredor.android.engine.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What update_environment receives; absent parts are left out of the JSON.
 */
@JsonClass(generateAdapter = true)
data class Environment(
    @Json(name = "session_id") val sessionId: String? = null,
    val tags: Map<String, Map<String, Boolean>>? = null,
    val lookalike: Map<String, Map<String, Double>>? = null
)
