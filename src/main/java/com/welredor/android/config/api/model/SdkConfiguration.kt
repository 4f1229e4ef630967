package com.welredor.android.config.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The project's SDK settings, served per project. Times are in seconds.
 */
@JsonClass(generateAdapter = true)
data class SdkConfiguration(
    @Json(name = "events_cache_size_limit") val eventsCacheSizeLimit: Int,
    @Json(name = "max_errors") val maxErrors: Int,
    @Json(name = "error_window_seconds") val errorWindowSeconds: Long,
    @Json(name = "event_batch_delay_seconds") val eventBatchDelaySeconds: Long,
    @Json(name = "event_batch_size") val eventBatchSize: Int,
    @Json(name = "session_timeout_seconds") val sessionTimeoutSeconds: Long
)
