package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.StreamingSettings
import net.pelvevik.androidcolocator.player.d

class SpotifyServiceConfig(private val activity: FragmentActivity?,
                           private val settings: StreamingSettings?) : d(activity, settings) {
    override fun j(): FragmentActivity? = activity

    override fun k(): StreamingSettings? = settings

    override fun l(): String = "spotify_logo_white"
}
