package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem

/**
 * The one audio player of the app: plays a track list from a start index and tells the players
 * about its state (0 buffering, 1 playing, 2 stopped, 3 error) and progress through broadcasts.
 */
class PlayerManager private constructor(context: Context) {

    companion object {
        private var instance: PlayerManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PlayerManager {
            return instance ?: PlayerManager(context).also { instance = it }
        }

        /**
         * The arguments of the player that started the current playback; null before any.
         */
        @JvmStatic
        fun savedArguments(): Bundle? = instance?.arguments
    }

    private val appContext = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())

    private var tracks = ArrayList<GOAudioTrackItem>()
    private var index = 0
    private var status = 2
    private var arguments: Bundle? = null
    private var player: MediaPlayer? = null

    private val progressTask = object : Runnable {
        override fun run() {
            val player = player ?: return
            val extras = Bundle()
            extras.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", player.currentPosition)
            send("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS", extras)
            handler.postDelayed(this, 1000)
        }
    }

    fun currentTrack(): GOAudioTrackItem? = tracks.getOrNull(index)

    fun currentIndex(): Int = index

    fun status(): Int = status

    /**
     * Makes the track current without playing it.
     */
    fun prepare(track: GOAudioTrackItem, arguments: Bundle?) {
        release()
        tracks = arrayListOf(track)
        index = 0
        this.arguments = arguments
        setStatus(2)
    }

    fun playTracks(tracks: ArrayList<GOAudioTrackItem>?, startIndex: Int, arguments: Bundle?) {
        if (tracks == null || startIndex !in tracks.indices) {
            return
        }
        this.tracks = ArrayList(tracks)
        this.arguments = arguments
        play(startIndex)
    }

    /** Plays this one track; the discover screen's radio streams. */
    fun playTrack(track: GOAudioTrackItem, arguments: Bundle?) {
        playTracks(arrayListOf(track), 0, arguments)
    }

    /** Switches to the tracks that a playlist service loaded and plays from the start index. */
    fun setPlaylist(tracks: ArrayList<out android.os.Parcelable>?, startIndex: Int, arguments: Bundle?) {
        playTracks(tracks?.filterIsInstance<GOAudioTrackItem>()?.let { ArrayList(it) }, startIndex, arguments)
    }

    /** Plays the current track again, from the start; nothing happens without one. */
    fun startPlayback(context: Context?) {
        if (currentTrack() != null) {
            play(index)
        }
    }

    fun stop() {
        release()
        setStatus(2)
    }

    private fun play(position: Int) {
        release()
        index = position
        // A track with a preview (Apple Music's 30-second previews) plays the preview
        val url = currentTrack()?.let { it.previewUrl ?: it.url }
        if (url == null) {
            setStatus(3)
            return
        }

        setStatus(0)
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build())
        mediaPlayer.setOnPreparedListener {
            it.start()
            setStatus(1)
            handler.post(progressTask)
        }
        // At the end of a track the next one plays; after the last one the player stops.
        mediaPlayer.setOnCompletionListener {
            if (index + 1 < tracks.size) {
                play(index + 1)
            } else {
                stop()
            }
        }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            release()
            setStatus(3)
            true
        }
        try {
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            release()
            setStatus(3)
        }
    }

    private fun release() {
        handler.removeCallbacks(progressTask)
        player?.release()
        player = null
    }

    private fun setStatus(status: Int) {
        this.status = status
        send("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", Bundle())
    }

    private fun send(action: String, extras: Bundle) {
        extras.putInt("com.allevan.android.goevent.gcframework.audio.STATE", status)
        extras.putInt("com.allevan.android.goevent.gcframework.audio.SOURCE_TYPE", currentTrack()?.sourceType() ?: -1)

        val intent = Intent(action)
        intent.setPackage(appContext.packageName)
        intent.addCategory(appContext.packageName)
        intent.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
        intent.putExtras(extras)
        appContext.sendBroadcast(intent)
    }
}
