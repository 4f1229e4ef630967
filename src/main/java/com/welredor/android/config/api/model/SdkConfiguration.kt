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
    @Json(name = "session_timeout_seconds") val sessionTimeoutSeconds: Long,
    @Json(name = "event_cache_duration_seconds") val eventCacheDurationSeconds: Long,
    // Alias tags whose identities are sent to the third-party data API
    @Json(name = "tpd_alias_tags") val tpdAliasTags: List<String>,
    @Json(name = "usage_store_limit") val usageStoreLimit: Int,
    @Json(name = "metric_batch_size_limit") val metricBatchSizeLimit: Int,
    @Json(name = "metric_batch_delay_seconds") val metricBatchDelaySeconds: Long,
    // Percent of users whose metrics are kept
    @Json(name = "metric_chance") val metricChance: Int,
    @Json(name = "max_metric_count") val maxMetricCount: Int,
    val enabled: Boolean,
    // Each rule names fields (manufacturer, os_version, package, app_version, sdk_version) that
    // together switch the SDK off
    @Json(name = "disabled_for") val disabledFor: List<Map<String, String>>
)
