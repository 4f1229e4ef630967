package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud

/** Kinds of SoundCloud links: a set (playlist) is soundcloud.com/<user>/sets/<name>. */
object SoundcloudHelper {

    @JvmStatic
    fun isSetUrl(url: String?): Boolean = url != null && url.contains("/sets/")
}
