package com.welredor.android.metrics

/**
 * Collects the SDK's own metrics for the metrics API.
 */
internal interface MetricTracker {
    fun trackMetric(metric: Metric)

    /**
     * Runs block and tracks the metric made from its duration in milliseconds.
     */
    fun <T> trackTime(block: () -> T, metric: (Long) -> Metric): T

    /**
     * Hands the collected metrics on to be stored.
     */
    fun sendMetrics()
}
