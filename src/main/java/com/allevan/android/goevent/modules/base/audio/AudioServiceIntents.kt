package com.allevan.android.goevent.modules.base.audio

import android.content.Context
import android.content.Intent
import com.deezer.sdk.model.Track
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalService

/**
 * The intent of the service that loads the tracks of a link; null for the types whose tracks no
 * service loads.
 */
object AudioServiceIntents {

    @JvmStatic
    fun create(context: Context?, audioType: AudioType?, url: String?, deezerTracks: ArrayList<Track>?): Intent? {
        if (context == null || url == null) {
            return null
        }

        val intent = when (audioType) {
            AudioType.AudioTypeTidal -> Intent(context, TidalService::class.java)
            AudioType.AudioTypeAppleMusic -> Intent(context, AppleMusicService::class.java)
            else -> return null
        }
        intent.putExtra("com.allevan.android.goevent.args.AUDIO_URL", url)
        return intent
    }
}
