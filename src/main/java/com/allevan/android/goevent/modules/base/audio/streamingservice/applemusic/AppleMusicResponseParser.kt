package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import org.json.JSONObject

/**
 * Reads the Apple Music API's answer for a link into its tracks: an album's or playlist's first
 * resource holds them, a song link's resources are the tracks, and an artist's come from a song
 * search ("results").
 */
internal class AppleMusicResponseParser {

    fun parse(url: String, body: String): ArrayList<GOAudioTrackItem> {
        val urlParser = AppleMusicUrlParser()
        val json = JSONObject(body)
        val tracks = ArrayList<GOAudioTrackItem>()
        when (urlParser.detectContentType(url)) {
            AppleMusicUrlParser.ContentType.ALBUM -> urlParser.parseAlbum(url, json.getJSONArray("data").getJSONObject(0), tracks)
            AppleMusicUrlParser.ContentType.PLAYLIST -> urlParser.parsePlaylist(url, json.getJSONArray("data").getJSONObject(0), tracks)
            AppleMusicUrlParser.ContentType.TRACK -> urlParser.addTracks(url, json.getJSONArray("data"), tracks)
            AppleMusicUrlParser.ContentType.ARTIST -> urlParser.parseSearchSongs(url, json.getJSONObject("results"), tracks)
            else -> {}
        }
        return tracks
    }
}
