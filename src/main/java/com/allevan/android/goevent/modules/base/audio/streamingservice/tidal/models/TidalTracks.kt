package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.models

/**
 * A page of Tidal tracks, as the album tracks and artist top tracks calls return it (Gson).
 */
class TidalTracks {
	class Payload(val items: List<Track>?)

	class Track(
			val id: Int,
			val title: String?,
			/** In seconds. */
			val duration: Long,
			val artist: Artist?,
			val album: Album?,
			/** Filled from the track's own url call. */
			var mp3Url: String?
	)

	class Artist(val name: String?)

	class Album(val title: String?, val cover: String?)
}
