package com.allevan.android.goevent.goframework.showclix.api.endpoint

import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * The tickets of a user on the ticketing server, asked with the user's access token.
 */
class ShowclixTicketsEndpoint(private val userId: Int, private val accessToken: String?) {

    fun buildGetRequest(): Request {
        val url = ApiUrls.showclixBaseUrlFeature.toHttpUrl().newBuilder()
            .addQueryParameter("user_id", userId.toString())
            .build()
        return Request.Builder()
            .url(url)
            .header("Authorization", "Bearer " + accessToken.orEmpty())
            .get()
            .build()
    }
}
