package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import android.content.Context
import net.pelvevik.androidcolocator.common.ApiUrls

/**
 * Turns a Tidal link (tidal.com/browse/album/1, listen.tidal.com/artist/2 ...) into its Tidal API
 * call.
 */
class TidalUrlBuilder {
	enum class Type(val segment: String) {
		ALBUM("album"),
		ARTIST("artist"),
		TRACK("track"),
		PLAYLIST("playlist")
	}

	private fun extractId(url: String, type: Type): String? {
		return "/${type.segment}/([^/?#]+)".toRegex().find(url)?.groupValues?.get(1)
	}

	fun resolveType(url: String): Type? {
		if (!url.contains("tidal.com")) {
			return null
		}
		return Type.values().firstOrNull { extractId(url, it) != null }
	}

	fun buildUrl(context: Context, url: String, type: Type): String {
		val id = extractId(url, type)
		// The catalogue answered depends on the user's country
		val country = context.resources.configuration.locales[0].country.ifEmpty { "US" }
		val path = when (type) {
			Type.ALBUM -> "albums/$id/tracks"
			Type.ARTIST -> "artists/$id/toptracks"
			Type.TRACK -> "tracks/$id"
			Type.PLAYLIST -> "playlists/$id/tracks"
		}
		return "${ApiUrls.host(API_BASE_URL)}$path?countryCode=$country"
	}

	fun trackUrl(id: Int): String {
		return "${ApiUrls.host(API_BASE_URL)}tracks/$id/urlpostpaywall?urlusagemode=STREAM&audioquality=LOW&assetpresentation=PREVIEW"
	}

	companion object {
		const val API_BASE_URL = "https://api.tidal.com/v1/"
	}
}
