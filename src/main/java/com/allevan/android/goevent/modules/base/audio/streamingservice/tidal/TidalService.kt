/*
 * Loads a Tidal album or artist as a list of player tracks. loadTracks resolves the URL type,
 * fetches the track list with a blocking OkHttp call, and then makes one more request per track to
 * fill in its stream URL before TidalTrackMapper converts the payload. Every call blocks, so the
 * work must run off the main thread, and any unsuccessful HTTP status is thrown as a
 * RuntimeException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import com.google.gson.Gson
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.models.TidalTrackUrl
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.models.TidalTracks
import okhttp3.Request

class TidalService : AbstractAudioPlaylistService(TAG) {
	companion object {
		private val TAG = TidalService::class.java.simpleName
	}

	private fun fetchTrackUrl(id: Int): String? {
		val request = Request.Builder()
				.url(createUrlBuilder().trackUrl(id))
				.build()

		val response = httpClient().newCall(request).execute()
		if (!response.isSuccessful) {
			throw RuntimeException("Http error ${response.code} ${response.message}")
		}
		val payload = Gson().fromJson<TidalTrackUrl.Payload>(response.body?.string(), TidalTrackUrl.Payload::class.java)
		// Takes the first URL in the payload; a missing body or an empty list gives null.
		return payload?.urls?.firstOrNull()
	}

	private fun createUrlBuilder(): TidalUrlBuilder {
		return TidalUrlBuilder()
	}

	override fun loadTracks(url: String): ArrayList<GOAudioTrackItem>? {
		// A URL of unknown type gives an empty list without any request being made.
		val type = createUrlBuilder().resolveType(url) ?: return ArrayList()

		val request = Request.Builder()
				.url(createUrlBuilder().buildUrl(applicationContext, url, type))
				.addHeader("X-Tidal-Token", "YOUR_TIDAL_TOKEN")
				.build()
		val response = httpClient().newCall(request).execute()
		if (!response.isSuccessful) {
			throw  RuntimeException("Http error ${response.code} ${response.message}")
		}
		val body = response.body?.string()

		return when (type) {
			TidalUrlBuilder.Type.ALBUM, TidalUrlBuilder.Type.ARTIST -> {
				val payload = Gson().fromJson<TidalTracks.Payload>(body, TidalTracks.Payload::class.java)
				payload.items?.apply {
					// Makes one extra request per item, in order, so a single failing request
					// aborts the whole load.
					forEach { it.mp3Url = fetchTrackUrl(it.id) }
				}
				val mapper = TidalTrackMapper()
				mapper.map(payload, url)
			}
			else -> null
		}
	}
}
