package com.welredor.android.metrics.api.models

import com.squareup.moshi.Json
import java.util.Date

/**
 * A batch of metrics taken in one context.
 */
data class MetricBody(
    val context: MetricContext,
    val metrics: List<MetricItem>
)

data class MetricContext(
    val platform: String,
    @Json(name = "event_count") val eventCount: Int,
    @Json(name = "segment_count") val segmentCount: Int
)

data class MetricItem(
    val name: String,
    val timestamp: Date,
    val value: Double,
    val attributes: Map<String, Any>?
)
