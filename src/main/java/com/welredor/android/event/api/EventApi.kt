package com.welredor.android.event.api

import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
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

    /**
     * The user's stored events, only those after startDate when one is given.
     */
    @GET("events")
    fun getEvents(@Query("user_id") userId: String, @Query("start_date") startDate: String?): Single<List<GetEventResponse>>

    @GET("geo")
    fun getGeoInformation(): Single<GeoIspInformation>
}
