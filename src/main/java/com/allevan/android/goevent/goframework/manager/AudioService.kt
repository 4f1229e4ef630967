package com.allevan.android.goevent.goframework.manager

import android.content.Context
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem

/**
 * The "audio" service: what the app's player is on, for the bottom player of the main screen.
 */
class AudioService(context: Context) : GOManager {

    private val playerManager = PlayerManager.getInstance(context)

    /** The current track, or null before anything was played. */
    val currentItem: GOAudioTrackItem?
        get() = playerManager.currentTrack()
}
