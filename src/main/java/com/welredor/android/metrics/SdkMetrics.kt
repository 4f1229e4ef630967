package com.welredor.android.metrics

/**
 * What the SDK reports of itself: its state, how long initialisation and the last query run took
 * (ms), and the active segments and stored events.
 */
data class SdkMetrics(
    val sdkState: SdkState,
    val initTime: Long?,
    val queryLanguageTime: Long?,
    val totalSegments: Int,
    val totalEvents: Int
) {
    companion object {
        fun initial() = SdkMetrics(SdkState.Initialising, null, null, 0, 0)
    }
}

sealed class SdkState {
    object Initialising : SdkState()

    object Running : SdkState()

    data class Stopped(val error: Throwable?) : SdkState()
}

/**
 * Holds the latest SdkMetrics; an update returning null leaves them as they are.
 */
interface MetricsState {
    fun update(func: (SdkMetrics) -> SdkMetrics?)
}
