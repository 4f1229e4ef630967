package com.welredor.android.metrics

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Counts the bytes of each request body the SDK sends.
 */
internal class MetricInterceptor(private val metricTracker: MetricTracker) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        ContentLengthExtractor(request)("sdk_request_bytes_total")
            .map { (name, length) -> metricTracker.trackMetric(Metric.withNameAndCount(name, length)) }
        return chain.proceed(request)
    }
}
