/*
 * Base fragment that listens for player state updates from onCreate onward and sends each one to
 * abstract callbacks chosen by its action. A playback-state change calls onPlaybackStateChanged
 * and then onPlayerStateChanged. A progress update calls only onPlaybackProgressChanged.
 * Subclasses supply all three callbacks.
 */
package com.allevan.android.goevent.modules.base.audio

import android.os.Bundle

import com.allevan.android.goevent.gcframework.GCFragment
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData

internal abstract class AudioPlayerFragment : GCFragment() {

    override val isFastBackgroundDrawingRequested: Boolean = false

    companion object {
        // Routes player broadcasts to the matching callbacks; null states are ignored.
        private fun dispatchPlayerState(fragment: AudioPlayerFragment, playerState: PlayerState?) {
            when (playerState?.action) {
                "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED" -> {
                    // The !! cannot fail here, because a null state has a null action and so
                    // matches no branch.
                    fragment.onPlaybackStateChanged(playerState!!)
                    fragment.onPlayerStateChanged(playerState)
                }
                "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS" -> {
                    fragment.onPlaybackProgressChanged(playerState!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is null while the fragment is detached, and in that case this instance never
        // receives any updates.
        val context = context
        if (null != context) {
            // This fragment is the owner of the observation, and a fresh PlayerStateLiveData is
            // created on every onCreate.
            PlayerStateLiveData(context).observe(this) { dispatchPlayerState(this, it) }
        }
    }

    protected abstract fun onPlayerStateChanged(playerState: PlayerState)

    protected abstract fun onPlaybackStateChanged(playerState: PlayerState)

    protected abstract fun onPlaybackProgressChanged(playerState: PlayerState)

}
