package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Context
import android.net.Uri
import com.allevan.android.summerfest.R

/**
 * Labels of Apple Music links. The project's texts have no Apple Music label, so one app string
 * names every album, playlist, song or artist link; other links get none.
 */
class AppleMusicHelper {

    fun getLinkTitle(url: String?, context: Context): String? {
        val host = url?.let { Uri.parse(it).host } ?: return null
        return if (host.endsWith("music.apple.com") || host.endsWith("itunes.apple.com")) {
            context.getString(R.string.apple_music_link)
        } else {
            null
        }
    }
}
