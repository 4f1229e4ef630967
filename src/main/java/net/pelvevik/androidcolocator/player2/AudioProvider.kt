package net.pelvevik.androidcolocator.player2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem

/**
 * One streaming service in the player screen: its view, its track list and how it shows the
 * player's state.
 */
interface AudioProvider {
    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    fun listView(): ListView?

    fun getStreamingProvider(): StreamingProvider?

    fun playerMode(): PlayerMode

    fun setPlayerMode(playerMode: PlayerMode)

    fun isConnected(): Boolean

    /** Shows the error title and subtitle of the command, or the empty message without them. */
    fun showMessage(command: Bundle)

    fun showContent()

    fun showBuffering()

    fun showPlaying()

    fun showStopped()

    fun showTrack(track: GOAudioTrackItem)

    fun showProgress(percent: Int)

    fun createAdapter(items: ArrayList<GOAudioTrackItem>): TrackAdapter

    fun onLoginComplete()
}
