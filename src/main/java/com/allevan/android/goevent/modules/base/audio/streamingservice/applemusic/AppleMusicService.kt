/*
 * Turns an Apple Music web link into track items. AppleMusicUrlParser classifies the link and
 * builds the catalog API URL. A blocking OkHttp call fetches that URL with the developer token as
 * bearer auth, and AppleMusicResponseParser converts the body into items. The token is assigned
 * only in onStartCommand, so loadTracks must run after it or the lateinit read throws.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Intent

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService

import okhttp3.Request

class AppleMusicService : AbstractAudioPlaylistService(TAG) {
    companion object {
        private val TAG = AppleMusicService::class.java.simpleName
    }

    private lateinit var developerToken: String

    override fun loadTracks(url: String): ArrayList<GOAudioTrackItem> {
        val urlParser = AppleMusicUrlParser()
        // A link of no known type yields an empty list, and no request is made.
        val contentType = urlParser.detectContentType(url) ?: return ArrayList()

        val request = Request.Builder()
                .url(urlParser.buildApiUrl(url, contentType))
                .addHeader("Authorization", "Bearer ${this.developerToken}")
                .build()

        // execute() blocks the calling thread until the response arrives.
        val response = httpClient().newCall(request).execute()

        // Any non-2xx status becomes a RuntimeException that carries the code and the message.
        if (!response.isSuccessful) {
            throw RuntimeException("Http error ${response.code} ${response.message}")
        }

        // string() reads the whole body into memory and closes it, so the body is read only once.
        val responseBody = response.body!!.string()
        return AppleMusicResponseParser().parse(url, responseBody)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // MusicKit developer token
        developerToken = ConfigManager.getInstance(this).getString(80400)
        return super.onStartCommand(intent, flags, startId)
    }
}
