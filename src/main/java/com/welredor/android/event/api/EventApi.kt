package com.welredor.android.event.api

import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The events endpoint of the SDK's REST server.
 */
interface EventApi {
    /**
     * One response per event, in the order of the body.
     */
    @POST("events")
    fun trackEvents(@Query("debug") debug: Boolean, @Body events: List<TrackEventBody>): Single<List<TrackBatchEventResponse>>
}
