package com.welredor.android.metrics.api

import com.welredor.android.metrics.api.models.MetricBody
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The metrics endpoint of the SDK's REST server.
 */
interface MetricApi {
    /**
     * token is the hit id the metrics were taken under, when there is one.
     */
    @POST("metrics")
    fun trackMetrics(@Header("X-Token") token: String?, @Body body: MetricBody): Completable
}
