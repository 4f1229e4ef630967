/*
 * Apple Music widget provider that keeps the activity and PlayerManager it passes to
 * DirectAudioProvider. It adds a widget key that is the same string on every instance.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import androidx.fragment.app.FragmentActivity

import com.allevan.android.goevent.goframework.manager.PlayerManager

import net.pelvevik.androidcolocator.player2.DirectAudioProvider

class AppleMusicWidget(private val activity: FragmentActivity,
                       private val manager: PlayerManager) : DirectAudioProvider(activity, manager) {

    val widgetKey = "apple_music_player_widget"

    /**
     * getActivity() and getManager() return the constructor arguments, as passed to
     * DirectAudioProvider.
     */
    override fun getActivity(): FragmentActivity {
        return activity
    }

    fun getManager(): PlayerManager {
        return manager
    }
}
