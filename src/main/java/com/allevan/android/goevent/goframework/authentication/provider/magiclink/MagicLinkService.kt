package com.allevan.android.goevent.goframework.authentication.provider.magiclink

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.allevan.android.goevent.goframework.showclix.api.endpoint.ShowClixMagicLinkEndpoint
import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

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

    /** Whether an account has this e-mail: true or false as the server answers, null when it can't be asked. */
    fun checkMemberStatus(email: String): Boolean? {
        val url = (ApiUrls.showclixMagicLinkUrl + "/member").toHttpUrl().newBuilder()
            .addQueryParameter("email", email)
            .build()
        return try {
            OkHttpClient().newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                when {
                    response.isSuccessful -> true
                    response.code == 404 -> false
                    else -> null
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Creates the account of this e-mail; the account, or null when the server refuses it. */
    fun checkEmailAndCreate(email: String): AccountInfo? =
        post("/create", JSONObject().put("email", email))?.let { Gson().fromJson(it, AccountInfo::class.java) }

    /** Asks the server to e-mail the sign-in link of this e-mail's account; false when it refuses or can't be asked. */
    fun sendMagicLink(email: String, origin: ShowClixMagicLinkEndpoint.MagicLinkOrigin): Boolean =
        post("/send", JSONObject().put("email", email).put("origin", origin.name)) != null

    private fun post(path: String, body: JSONObject): String? {
        val request = Request.Builder()
            .url(ApiUrls.showclixMagicLinkUrl + path)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        return try {
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
