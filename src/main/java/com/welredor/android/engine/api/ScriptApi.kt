package com.welredor.android.engine.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The project's segmentation script, served from the SDK's CDN as plain text.
 */
interface ScriptApi {
    @GET("{projectId}/script.js")
    fun getScript(@Path("projectId") projectId: String): Single<String>
}
