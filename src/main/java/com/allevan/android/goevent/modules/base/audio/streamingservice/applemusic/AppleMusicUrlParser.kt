/*
 * Maps Apple Music web links to catalog API requests and turns the JSON replies into
 * GOAudioTrackItem objects. detectContentType classifies a link. buildApiUrl then combines
 * getStorefront and extractId with the type's path, and getTypeLabel maps the type to a
 * ConfigManager text. Each parse method walks a reply to its track array, and addTracks passes
 * every element to parseTrack, which appends one item to the caller's list. The nested key
 * interfaces hold the JSON field names the parsers share.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Context

import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.ConfigManager

import net.pelvevik.androidcolocator.common.ApiUrls
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class AppleMusicUrlParser {

    /**
     * Each value pairs a link regex with an API path segment. ARTIST uses "songs" because artist
     * links become a song search instead of a direct lookup.
     */
    enum class ContentType {
        GENERAL {
            override fun pattern(): Regex {
                return ".*/music.apple.com/.*".toRegex()
            }

            override fun urlPath(): String {
                return ""
            }
        }, ALBUM {
            override fun pattern(): Regex {
                return ".*/music.apple.com/.*/album/.*/[0-9]*$".toRegex()
            }

            override fun urlPath(): String {
                return "albums"
            }
        }, TRACK {
            override fun pattern(): Regex {
                // A track link is an album link with a ?i=<digits> query, e.g.
                // .../album/x/123?i=456. No slash follows the query, so ALBUM's [0-9]*$ cannot
                // match such a link.
                return ".*/music.apple.com/.*/album/.*/[0-9]*\\?i=[0-9]*$".toRegex()
            }

            override fun urlPath(): String {
                return "songs"
            }
        }, PLAYLIST {
            override fun pattern(): Regex {
                return ".*/music.apple.com/.*/playlist/.*".toRegex()
            }

            override fun urlPath(): String {
                return "playlists"
            }
        }, ARTIST {
            override fun pattern(): Regex {
                return ".*/music.apple.com/.*/artist/.*/[0-9]*$".toRegex()
            }

            override fun urlPath(): String {
                return "songs"
            }
        };

        abstract fun pattern(): Regex
        abstract fun urlPath(): String
    }

    // The storefront is the two-letter country code right after the domain.
    private fun getStorefront(url: String): String {
        val storefront = url.split(".com/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        return if (storefront.size > 1) storefront[1].substring(0, 2) else "us"
    }

    private fun extractId(url: String): String? {
        return when {
            // An album or track id is the last run of digits: .../album/x/123 gives 123, and
            // .../album/x/123?i=456 gives 456.
            ContentType.ALBUM.pattern().containsMatchIn(url)
                    || ContentType.TRACK.pattern().containsMatchIn(url) ->
                "[0-9]+".toRegex().findAll(url).last().value

            ContentType.PLAYLIST.pattern().containsMatchIn(url) ->
                ".*/([^/?]+).*".toRegex().replace(url, "$1")

            ContentType.ARTIST.pattern().containsMatchIn(url) -> {
                // The artist search term is the second-to-last segment with spaces turned into
                // '+': .../artist/some-name/123 gives some-name. This return leaves the method
                // directly.
                val segments = url.split("/")
                return if (segments.size > 1) segments[segments.size - 2].replace(" ", "+") else null
            }

            else -> null
        }
    }

    /**
     * Album and playlist replies keep their tracks under relationships.tracks.data. A missing key
     * throws JSONException.
     */
    @Throws(JSONException::class)
    fun parseAlbum(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        val tracks = data
                .getJSONObject(AlbumKeys.values.relationshipsKey)
                .getJSONObject(AlbumKeys.values.tracksKey)
                .getJSONArray(ResponseKeys.values.dataKey)

        addTracks(url, tracks, valuesArray)
    }

    /**
     * Search replies keep their tracks under songs.data instead of relationships.
     */
    @Throws(JSONException::class)
    fun parseSearchSongs(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        val tracks = data
                .getJSONObject(SongKeys.values.songsKey)
                .getJSONArray(ResponseKeys.values.dataKey)

        addTracks(url, tracks, valuesArray)
    }

    /**
     * Uses the same path as parseAlbum.
     */
    @Throws(JSONException::class)
    fun parsePlaylist(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        val tracks = data
                .getJSONObject(AlbumKeys.values.relationshipsKey)
                .getJSONObject(AlbumKeys.values.tracksKey)
                .getJSONArray(ResponseKeys.values.dataKey)

        addTracks(url, tracks, valuesArray)
    }

    /**
     * Every field is required except previews, and a missing one throws JSONException. getInt also
     * accepts an id that arrives as a numeric string.
     */
    @Throws(JSONException::class)
    fun parseTrack(url: String, track: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        val goAudioTrackItem = GOAudioTrackItem(AudioType.AudioTypeAppleMusic, url)

        goAudioTrackItem.setId(track.getInt(TrackKeys.values.idKey))
        val attributes = track.getJSONObject(TrackKeys.values.attributesKey)
        goAudioTrackItem.setTitle(attributes.getString(TrackKeys.values.nameKey))
        val previewsList = attributes.getJSONArray(PreviewKeys.values.previewsKey)
        // An empty previews array leaves the preview URL unset. Otherwise only the first preview
        // is used.
        if (previewsList.length() > 0) {
            goAudioTrackItem.setPreviewUrl(previewsList.getJSONObject(0).getString(TrackKeys.values.urlKey))
        }
        goAudioTrackItem.setArtistName(attributes.getString(TrackKeys.values.artistNameKey))
        goAudioTrackItem.setAlbumName(attributes.getString(PreviewKeys.values.albumNameKey))
        goAudioTrackItem.setSourceUrl(url)

        val artWork = attributes.getJSONObject(TrackKeys.values.artworkKey).getString(ArtworkKeys.values.urlKey)
        // The artwork URL is a template: {w} and {h} become 300 and {f} becomes png, so
        // .../{w}x{h}bb.{f} turns into .../300x300bb.png. The thumbnail uses 100 for both sizes.
        goAudioTrackItem.setArtworkUrl(artWork.replace("{w}", 300.toString()).replace("{h}", 300.toString()).replace("{f}", "png"))
        goAudioTrackItem.setThumbnailUrl(artWork.replace("{w}", 100.toString()).replace("{h}", 100.toString()).replace("{f}", "png"))
        // Every track gets the same duration, 30000, instead of a value read from the reply.
        goAudioTrackItem.setDuration(30000)

        valuesArray.add(goAudioTrackItem)
    }

    @Throws(JSONException::class)
    fun addTracks(url: String, tracks: JSONArray, valuesArray: ArrayList<GOAudioTrackItem>) {
        val tracksLength = tracks.length()

        if (tracksLength <= 0) {
            return
        }

        for (i in 0 until tracksLength) {
            // An element that is not a JSON object throws ClassCastException and stops the loop.
            // Items added before it stay in the list.
            parseTrack(url, tracks.get(i) as JSONObject, valuesArray)
        }
    }

    /**
     * Returns null for a null link or a link of no known type. Each of the four known types gets
     * its own ConfigManager text.
     */
    fun getTypeLabel(url: String?, context: Context): String? {
        if (url == null) {
            return null
        }
        val contentType = detectContentType(url)
        val textManager = ConfigManager.getInstance(context)

        var typeLabel: String? = null
        if (contentType === ContentType.PLAYLIST) {
            typeLabel = textManager.getString(503033)
        } else if (contentType === ContentType.ALBUM) {
            typeLabel = textManager.getString(503030)
        } else if (contentType === ContentType.TRACK) {
            typeLabel = textManager.getString(503031)
        } else if (contentType === ContentType.ARTIST) {
            typeLabel = textManager.getString(503032)
        }

        return typeLabel
    }

    fun detectContentType(url: String): ContentType? {
        // Returns the first of ALBUM, TRACK, PLAYLIST and ARTIST whose pattern occurs in the link.
        // GENERAL is never returned, so a bare music.apple.com link gives null.
        return if (ContentType.ALBUM.pattern().containsMatchIn(url)) {
            ContentType.ALBUM
        } else if (ContentType.TRACK.pattern().containsMatchIn(url)) {
            ContentType.TRACK
        } else if (ContentType.PLAYLIST.pattern().containsMatchIn(url)) {
            ContentType.PLAYLIST
        } else if (ContentType.ARTIST.pattern().containsMatchIn(url)) {
            ContentType.ARTIST
        } else {
            null
        }
    }

    fun buildApiUrl(url: String, type: ContentType): String {
        var urlPath = ""
        val storefront = getStorefront(url)
        val id = extractId(url)

        // An artist link in us named some-name gives
        // /v1/catalog/us/search?term=some-name&limit=10&types=songs. Album 123 in us gives
        // /v1/catalog/us/albums/123.
        urlPath = if (type === ContentType.ARTIST) {
            urlPath + "/v1/catalog/" + storefront + "/search?" + "term=" + id + "&limit=" + 10 + "&types=" + type.urlPath()
        } else {
            urlPath + "/v1/catalog/" + storefront + "/" + type.urlPath() + "/" + id
        }

        // The path is appended to whatever ApiUrls.host returns for the base URL.
        return ApiUrls.host(API_BASE_URL) + urlPath
    }

    /**
     * Each key interface exposes its field names through one shared values instance, read as e.g.
     * AlbumKeys.values.tracksKey.
     */
    interface AlbumKeys {
        class AlbumValues {
            val relationshipsKey = "relationships"
            val tracksKey = "tracks"
        }

        companion object {
            val values = AlbumValues()
        }
    }

    interface PreviewKeys {
        class PreviewValues {
            val previewsKey = "previews"
            val albumNameKey = "albumName"
        }

        companion object {
            val values = PreviewValues()
        }
    }

    interface ResponseKeys {
        class ResponseValues {
            val dataKey = "data"
            val resultsKey = "results"
        }

        companion object {
            val values = ResponseValues()
        }
    }

    interface ArtworkKeys {
        class ArtworkValues {
            val urlKey = "url"
        }

        companion object {
            val values = ArtworkValues()
        }
    }

    interface SongKeys {
        class SongValues {
            val songsKey = "songs"
        }

        companion object {
            val values = SongValues()
        }
    }

    interface TrackKeys {
        class TrackValues {
            val idKey = "id"
            val attributesKey = "attributes"
            val artworkKey = "artwork"
            val artistNameKey = "artistName"
            val nameKey = "name"
            val urlKey = "url"
        }

        companion object {
            val values = TrackValues()
        }
    }

    companion object {
        const val API_BASE_URL = "https://api.music.apple.com"
    }
}
