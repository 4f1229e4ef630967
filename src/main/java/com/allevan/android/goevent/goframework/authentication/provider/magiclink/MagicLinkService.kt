package com.allevan.android.goevent.goframework.authentication.provider.magiclink

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The ticketing server's magic-link calls. They block, so they run off the main thread.
 */
class MagicLinkService {

    data class AccountInfo(@SerializedName("attributes") val attributes: Attributes?) {
        data class Attributes(@SerializedName("validation_token") val validationToken: String?)
    }

    /** The account the token of a magic link signs in to, or null when the server refuses it. */
    fun verifyMagicLinkToken(token: String): AccountInfo? {
        val url = (ApiUrls.showclixMagicLinkUrl + "/verify").toHttpUrl().newBuilder()
            .addQueryParameter("token", token)
            .build()
        return try {
            OkHttpClient().newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (response.isSuccessful) Gson().fromJson(response.body?.string(), AccountInfo::class.java) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
