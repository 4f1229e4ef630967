package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.models.TidalTracks

/**
 * Makes player items of a page of Tidal tracks, each playing its own stream url.
 */
class TidalTrackMapper {
	private fun coverUrl(cover: String?, size: Int): String? {
		// A cover id 1a2b-3c is served at resources.tidal.com/images/1a2b/3c/<size>x<size>.jpg
		return cover?.let { "https://resources.tidal.com/images/${it.replace('-', '/')}/${size}x$size.jpg" }
	}

	fun map(payload: TidalTracks.Payload, url: String): ArrayList<GOAudioTrackItem> {
		val items = ArrayList<GOAudioTrackItem>()
		payload.items?.forEach { track ->
			val item = GOAudioTrackItem(AudioType.AudioTypeTidal, track.mp3Url)
			item.setId(track.id)
			item.setTitle(track.title)
			item.setArtistName(track.artist?.name)
			item.setAlbumName(track.album?.title)
			item.setArtworkUrl(coverUrl(track.album?.cover, 640))
			item.setThumbnailUrl(coverUrl(track.album?.cover, 160))
			item.setDuration(track.duration * 1000)
			item.setSourceUrl(url)
			items.add(item)
		}
		return items
	}
}
