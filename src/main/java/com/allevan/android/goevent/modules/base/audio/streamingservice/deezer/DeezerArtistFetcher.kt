package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.content.Context
import android.os.Bundle
import com.deezer.sdk.model.Artist
import com.deezer.sdk.model.Playlist
import com.deezer.sdk.model.Track
import com.deezer.sdk.network.request.DeezerRequest
import net.pelvevik.androidcolocator.h7.ServiceConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The Deezer API requests of the music recommender, run on the app's Deezer session. Each gives
 * null when the request fails or Deezer answers with no data.
 */
object DeezerArtistFetcher {

    abstract class Request<T>(private val path: String, private val method: String = "GET", private val params: Bundle? = null) {

        fun execute(context: Context?): T? {
            context ?: return null
            val response = ServiceConnector.getInstance(context).request(DeezerRequest(path, params, method)) ?: return null
            return try {
                parse(JSONTokener(response).nextValue())
            } catch (e: JSONException) {
                null
            }
        }

        protected abstract fun parse(value: Any?): T?
    }

    /** Writes answer true; an error answer is an object. */
    abstract class WriteRequest(path: String, method: String, params: Bundle) : Request<Boolean>(path, method, params) {
        override fun parse(value: Any?): Boolean? = value == true
    }

    class SearchArtist(name: String) : Request<Artist>("search/artist", params = Bundle().apply { putString("q", name) }) {
        override fun parse(value: Any?): Artist? = data(value)?.optJSONObject(0)?.let(::artist)
    }

    class FavoriteArtists : Request<List<Artist>>("user/me/artists") {
        override fun parse(value: Any?): List<Artist>? = data(value)?.let { array ->
            (0 until array.length()).map { artist(array.getJSONObject(it)) }
        }
    }

    /** The artists of the user's Deezer library. */
    class Default {
        suspend fun getArtistsFromDeezer(context: Context?): List<Artist>? = withContext(Dispatchers.IO) {
            FavoriteArtists().execute(context)
        }
    }

    class ArtistTopTracks(artistId: Long) : Request<List<Track>>("artist/$artistId/top") {
        override fun parse(value: Any?): List<Track>? = data(value)?.let(::tracks)
    }

    class CurrentUserId : Request<Long>("user/me") {
        override fun parse(value: Any?): Long? = (value as? JSONObject)?.getLong("id")
    }

    class UserPlaylists(userId: Long) : Request<List<Playlist>>("user/$userId/playlists") {
        override fun parse(value: Any?): List<Playlist>? = data(value)?.let { array ->
            (0 until array.length()).map { playlist(array.getJSONObject(it)) }
        }
    }

    class PlaylistById(playlistId: Long) : Request<Playlist>("playlist/$playlistId") {
        override fun parse(value: Any?): Playlist? = (value as? JSONObject)?.takeIf { it.has("id") }?.let(::playlist)
    }

    class PlaylistTracks(playlistId: Long) : Request<List<Track>>("playlist/$playlistId/tracks") {
        override fun parse(value: Any?): List<Track>? = data(value)?.let(::tracks)
    }

    /** The id of the new playlist. */
    class CreatePlaylist(title: String) : Request<Long>("user/me/playlists", "POST", Bundle().apply { putString("title", title) }) {
        override fun parse(value: Any?): Long? = (value as? JSONObject)?.takeIf { it.has("id") }?.getLong("id")
    }

    class AddTracksToPlaylist(playlistId: Long, trackIds: List<Long>)
        : WriteRequest("playlist/$playlistId/tracks", "POST", Bundle().apply { putString("songs", trackIds.joinToString(",")) })

    class RemoveTracksFromPlaylist(playlistId: Long, trackIds: List<Long>)
        : WriteRequest("playlist/$playlistId/tracks", "DELETE", Bundle().apply { putString("songs", trackIds.joinToString(",")) })

    /** Puts the playlist's tracks in the given order. */
    class SetPlaylistTracks(playlistId: Long, trackIds: List<Long>)
        : WriteRequest("playlist/$playlistId/tracks", "POST", Bundle().apply { putString("order", trackIds.joinToString(",")) })

    private fun data(value: Any?): JSONArray? = (value as? JSONObject)?.optJSONArray("data")

    private fun tracks(array: JSONArray): List<Track> = (0 until array.length()).map { Track(array.getJSONObject(it).getLong("id")) }

    private fun artist(json: JSONObject) = Artist(json.getLong("id"), json.optString("name"))

    private fun playlist(json: JSONObject) = Playlist(json.getLong("id"), json.optString("title"), json.optString("link"))
}
