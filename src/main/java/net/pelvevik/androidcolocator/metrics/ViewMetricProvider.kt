package net.pelvevik.androidcolocator.metrics

/**
 * A screen that reports a view metric when it is shown.
 */
interface ViewMetricProvider {
    val viewMetric: ViewMetric
}
