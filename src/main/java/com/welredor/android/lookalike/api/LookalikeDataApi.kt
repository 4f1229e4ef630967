package com.welredor.android.lookalike.api

import com.welredor.android.lookalike.api.model.LookalikeData
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The account's lookalike models, served from the SDK's CDN.
 */
interface LookalikeDataApi {
    @GET("lookalike/{accountId}.json")
    fun getLookalikes(@Path("accountId") accountId: String): Single<LookalikeData>
}
