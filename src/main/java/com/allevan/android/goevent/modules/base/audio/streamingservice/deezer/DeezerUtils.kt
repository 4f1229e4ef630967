package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

/**
 * Kinds of Deezer links: a live is a radio (deezer.com/radio/...), an artist live is an artist's
 * radio (deezer.com/artist/27/radio); any other Deezer link is a playlist.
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
}
