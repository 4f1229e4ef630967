package com.welredor.android.config.api

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The project's SDK configuration, served from the SDK's CDN.
 */
interface ConfigApi {
    @GET("{projectId}/config.json")
    fun getConfiguration(@Path("projectId") projectId: String): Single<SdkConfiguration>
}
