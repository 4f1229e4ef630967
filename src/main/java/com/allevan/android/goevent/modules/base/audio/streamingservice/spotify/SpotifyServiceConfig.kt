/*
 * Configures a DirectAudioProvider for Spotify that changes only the icon name it reports, taking
 * all other behaviour from the base class.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.PlayerManager
import net.pelvevik.androidcolocator.player2.DirectAudioProvider

class SpotifyServiceConfig(activity: FragmentActivity,
                           settings: PlayerManager?) : DirectAudioProvider(activity, settings) {
    override val iconName = "spotify_logo_white"
}
