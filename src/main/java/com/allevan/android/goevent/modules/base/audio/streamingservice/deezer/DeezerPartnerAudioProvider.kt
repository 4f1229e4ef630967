package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.modules.base.audio.AudioCallback

/**
 * The Deezer player view of a Deezer partner app (lives and playlists alike). It shows as the
 * Deezer one; the screen's arguments are kept for the partner's own content.
 */
class DeezerPartnerAudioProvider(activity: FragmentActivity, callback: AudioCallback, val arguments: Bundle?, manager: PlayerManager?)
    : DeezerAudioProvider(activity, callback, manager)
