package com.allevan.android.goevent.modules.base.audio

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData

/**
 * Base of the player screens: loads the tracks through the service intent of the subclass when it
 * starts, and hands on the shared player's state and progress broadcasts.
 */
abstract class BaseAudioFragment : GOBaseFragment() {

    private val resultReceiver = GCDetachableResultReceiver(Handler(Looper.getMainLooper()))

    protected fun audioController(): PlayerManager = PlayerManager.getInstance(requireContext())

    /** The service intent that loads the tracks; null when no service loads them. */
    open fun createServiceIntent(): Intent? = null

    open fun isServiceEnabled(): Boolean = createServiceIntent() != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        PlayerStateLiveData(requireContext()).observe(this) { state ->
            if (state.action == "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS") {
                onPlayerProgress(state)
            } else {
                onPlayerStateChanged(state)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        resultReceiver.setReceiver { resultCode, resultData ->
            when (resultCode) {
                48879 -> onLoadStarted(true, resultData)
                51966 -> onTracksLoaded(true, resultData)
                57005 -> onTracksError(true, resultData)
            }
        }

        loadTracks()
    }

    override fun onStop() {
        // Results that come while stopped are dropped
        resultReceiver.setReceiver(null)
        super.onStop()
    }

    /**
     * Starts the loading service; does nothing when the service is not enabled.
     */
    protected fun loadTracks() {
        if (!isServiceEnabled()) {
            return
        }
        val intent = createServiceIntent() ?: return
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", resultReceiver)
        requireContext().startService(intent)
    }

    open fun onLoadStarted(show: Boolean, command: Bundle) {
    }

    open fun onTracksLoaded(resultCode: Boolean, resultData: Bundle) {
    }

    open fun onTracksError(resultCode: Boolean, resultData: Bundle) {
    }

    abstract fun onPlayerStateChanged(event: PlayerState)

    abstract fun onPlayerProgress(event: PlayerState)

    open fun refreshPlayerState(playerState: PlayerState) {
    }
}
