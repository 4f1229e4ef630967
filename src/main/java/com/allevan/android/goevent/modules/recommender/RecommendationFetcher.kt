package com.allevan.android.goevent.modules.recommender

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.RequestParams
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.google.gson.GsonBuilder
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.database.DatabaseManager
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Asks the music recommender for the festival's artists that match the user's names (Facebook
 * likes, favourite artist ids, Deezer artists): the signed-in user's recommendations, else
 * anonymous ones. The receiver gets 1 with the recommendations, or 0 when they could not be had.
 */
object RecommendationFetcher {

    private const val STATUS_ERROR = 0
    private const val STATUS_FINISHED = 1

    @JvmStatic
    fun fetch(context: Context, receiver: ResultReceiver, likes: List<String>, favorites: List<String>, deezerLikes: List<String>) {
        try {
            val userId = SessionManager.getInstance(context).userId
            val url = if (userId > 0) String.format(Locale.US, ApiUrls.userRecommendationsUrl, userId) else ApiUrls.recommendationsUrl

            val data = JSONObject()
                .put("likes", JSONArray(likes))
                .put("favorites", JSONArray(favorites))
                .put("deezer_likes", JSONArray(deezerLikes))
            val body = FormBody.Builder()
            RequestParams.addCommonParams(body, context)
            body.add("data", data.toString())

            val request = Request.Builder().url(url).post(body.build()).build()
            val response = GCSyncService.getHttpClient(context).newCall(request).execute()
            val json = response.body?.string()
            if (!response.isSuccessful || json == null) {
                receiver.send(STATUS_ERROR, Bundle.EMPTY)
                return
            }

            val gson = GsonBuilder()
                .registerTypeAdapter(MusicRecommendation::class.java,
                    MusicRecommendation.CustomDeserializer(DatabaseManager.getInstance(context).database))
                .create()
            val recommendations = gson.fromJson(json, MusicRecommendations::class.java)

            val result = Bundle()
            result.putParcelable("com.allevan.android.goevent.result.RECOMMENDATIONS", recommendations)
            receiver.send(STATUS_FINISHED, result)
        } catch (e: Exception) {
            receiver.send(STATUS_ERROR, Bundle.EMPTY)
        }
    }
}
