/*
 * Maps SdkMetrics to a copy whose sdkState is Stopped with no error; other fields are kept.
 */
package com.welredor.android

import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.SdkState

object StoppedMetricsReset : Function1<SdkMetrics, SdkMetrics> {
    override fun invoke(metrics: SdkMetrics): SdkMetrics = metrics.copy(sdkState = SdkState.Stopped(null))
}
