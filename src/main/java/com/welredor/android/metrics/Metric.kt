/*
 * Describes one metric sample as a name, a numeric value and optional labels. Factory functions in
 * the companion fix the name and label keys for each reported measurement. Every factory converts
 * its input to Double, and the duration factories divide by 1000 through toSeconds.
 */
package com.welredor.android.metrics

internal data class Metric(
    val name: String,
    val value: Double,
    val labels: Map<String, Any> = emptyMap()
) {
    companion object {
        /**
         * The only factory that takes a caller-supplied name; the result carries no labels.
         */
        fun withNameAndCount(name: String, count: Int) = Metric(
            name,
            count.toDouble()
        )

        fun heapMemoryLimitFraction(value: Double) = Metric(
            "sdk_heap_memory_limit_fraction_used",
            value
        )

        fun heapMemoryBytesUsed(value: Long) = Metric(
            "sdk_heap_memory_bytes_used",
            value.toDouble()
        )

        fun queryStatesByteTotal(count: Int) = Metric(
            "sdk_query_states_byte_total",
            count.toDouble()
        )

        fun initialisationTaskDuration(duration: Long) = Metric(
            "sdk_initialisation_task_duration_seconds",
            toSeconds(duration)
        )

        /**
         * Each call counts one initialisation, so value is always 1.0 and only the connectivity
         * label varies.
         */
        fun initialisationTotal(isOnline: Boolean) = Metric(
            "sdk_initialisation_total",
            1.0,
            mapOf("connectivity" to if (isOnline) "online" else "offline")
        )

        /**
         * Labels use MetricFunction.value; for example, QUERY_SEGMENTS on the main thread gives
         * function_name querySegments and thread ui.
         */
        fun functionCallDuration(function: MetricFunction, duration: Long, isMainThread: Boolean) = Metric(
            "sdk_function_call_duration_seconds",
            toSeconds(duration),
            mapOf(
                "function_name" to function.value,
                "thread" to if (isMainThread) "ui" else "background"
            )
        )

        fun querylanguageSeconds(duration: Long) = Metric(
            "sdk_events_querylanguage_seconds",
            toSeconds(duration)
        )

        fun batchSizeTotal(num: Int) = Metric(
            "sdk_events_batch_size_total",
            num.toDouble()
        )

        fun batchNoResponseTotal(num: Int) = Metric(
            "sdk_events_batch_no_response_total",
            num.toDouble()
        )

        /**
         * For example, 1500 becomes 1.5 and 250 becomes 0.25.
         */
        private fun toSeconds(duration: Long): Double {
            return duration.toDouble() / 1000.0
        }
    }
}
