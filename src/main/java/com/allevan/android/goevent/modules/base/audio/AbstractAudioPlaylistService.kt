package com.allevan.android.goevent.modules.base.audio

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import okhttp3.OkHttpClient

/**
 * Loads the tracks of one streaming-service link off the main thread and reports to the status
 * receiver: 48879 when loading starts, 51966 with the tracks, 57005 with the error.
 */
abstract class AbstractAudioPlaylistService(name: String) : IntentService(name) {

    private val client = OkHttpClient()

    protected fun httpClient(): OkHttpClient = client

    /**
     * The tracks of the link; null when the service lists no tracks for this kind of link.
     */
    protected abstract fun loadTracks(url: String): ArrayList<GOAudioTrackItem>?

    override fun onHandleIntent(intent: Intent?) {
        val receiver = intent?.getParcelableExtra<ResultReceiver>("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER")
        val url = intent?.getStringExtra("com.allevan.android.goevent.args.AUDIO_URL") ?: return

        receiver?.send(48879, Bundle.EMPTY)

        try {
            val tracks = loadTracks(url)
            val result = Bundle()
            // The tracks key is left out when nothing was listed
            tracks?.let { result.putParcelableArrayList("com.allevan.android.goevent.service.RESULT", it) }
            receiver?.send(51966, result)
        } catch (e: Exception) {
            val error = Bundle()
            error.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString())
            receiver?.send(57005, error)
        }
    }
}
