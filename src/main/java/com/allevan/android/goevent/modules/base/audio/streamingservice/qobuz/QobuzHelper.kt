package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz

/** Kinds of Qobuz links, from their path: .../playlist/..., .../album/..., .../track/... */
object QobuzHelper {

    @JvmStatic
    fun isPlaylistUrl(url: String?): Boolean = url != null && url.contains("/playlist/")

    @JvmStatic
    fun isAlbumUrl(url: String?): Boolean = url != null && url.contains("/album/")

    @JvmStatic
    fun isTrackUrl(url: String?): Boolean = url != null && url.contains("/track/")
}
