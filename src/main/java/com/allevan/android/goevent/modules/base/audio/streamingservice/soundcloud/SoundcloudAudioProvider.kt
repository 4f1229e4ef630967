package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.manager.PlayerManager
import net.pelvevik.androidcolocator.player2.DirectAudioProvider
import net.pelvevik.androidcolocator.player2.StreamingProvider

/**
 * SoundCloud links play directly, as a list or a stream by their audio type.
 */
class SoundcloudAudioProvider(audioType: AudioType, activity: FragmentActivity, manager: PlayerManager?) : DirectAudioProvider(activity, manager) {

    override var playlistType = audioType.playerMode

    override fun getStreamingProvider(): StreamingProvider = StreamingProvider.Soundcloud
}
