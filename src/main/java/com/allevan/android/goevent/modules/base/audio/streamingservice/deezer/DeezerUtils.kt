package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.net.Uri
import android.util.Log
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.deezer.sdk.model.Track
import org.json.JSONObject

/**
 * Kinds of Deezer links: a live is a radio (deezer.com/radio/...), an artist live is an artist's
 * radio (deezer.com/artist/27/radio); any other Deezer link is a playlist. Also where a link's
 * cover is found in the API, and the radio player's ids and log.
 */
object DeezerUtils {

    @JvmStatic
    fun isLive(url: String?): Boolean = url != null && url.contains("/radio") && !url.contains("/artist/")

    @JvmStatic
    fun isArtistLive(url: String?): Boolean = url != null && url.contains("/artist/") && url.contains("/radio")

    @JvmStatic
    fun isPlaylistUrl(url: String?): Boolean = url != null && url.contains("/playlist/")

    @JvmStatic
    fun isAlbumUrl(url: String?): Boolean = url != null && url.contains("/album/")

    /** An artist's top tracks: deezer.com/artist/27/top_track. */
    @JvmStatic
    fun isArtistTopTracksUrl(url: String?): Boolean = url != null && url.contains("/artist/") && url.contains("/top_track")

    /** Links of several tracks: a playlist, an album or an artist's top tracks. */
    @JvmStatic
    fun isMultiItemUrl(url: String?): Boolean = isPlaylistUrl(url) || isAlbumUrl(url) || isArtistTopTracksUrl(url)

    /**
     * The API path of a link's cover, its kind and id: playlist/908622995 for
     * deezer.com/fr/playlist/908622995. A link without them throws.
     */
    @JvmStatic
    fun getDeezerCoverRequestFromUrl(url: String?): String {
        val segments = Uri.parse(url).pathSegments
        val kind = segments.indexOfFirst { it in COVER_KINDS }
        return segments[kind] + "/" + segments[kind + 1]
    }

    /** The cover's address in the API's answer: an album's cover, else the picture; empty when it has none. */
    @JvmStatic
    fun computeJSONForAlbumArt(url: String?, json: JSONObject): String =
        json.optString(if (isAlbumUrl(url)) "cover_big" else "picture_big")

    /** The radio id at the end of an item's source id: 31061 for deezer.com/radio/31061. */
    @JvmStatic
    fun toRadioId(sourceId: String?): Long =
        sourceId.orEmpty().substringBefore('?').substringBefore('#').trimEnd('/').takeLastWhile { it.isDigit() }.toLong()

    /** Logs a track the radio plays for the item. */
    @JvmStatic
    fun logTrackPlay(track: Track, item: GOAudioTrackItem?) {
        Log.i("Deezer", "track " + track.id + " of item " + item?.id)
    }

    private val COVER_KINDS = setOf("playlist", "album", "artist", "radio")
}
