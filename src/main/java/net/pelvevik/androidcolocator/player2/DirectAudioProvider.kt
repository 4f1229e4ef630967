package net.pelvevik.androidcolocator.player2

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.summerfest.R

/**
 * The player view of a link played directly (a stream or a track list): the current track, the
 * play state, the track list, and a button for the streaming service that subclasses fill.
 */
open class DirectAudioProvider(private val activity: FragmentActivity, private val manager: PlayerManager?) : AudioProvider {

    open var playlistType: PlayerMode = PlayerMode.Radio

    var rootView: View? = null
        private set

    open fun getActivity(): FragmentActivity? = activity

    open fun getLayoutId(): Int = R.layout.audioplayer_direct

    open fun getTrackZoneLayoutId(): Int = R.layout.audioplayer_full_current_track_zone_big

    /** The name of the streaming service's icon image, or null for none. */
    open val iconName: String? = null

    open fun getStreamingLogo(): Drawable? = iconName?.let { GOImageManager.getInstance(activity).getCachedDrawable(it) }

    open fun getButtonText(): String? = null

    open fun getClickListener(): View.OnClickListener? = null

    override fun getStreamingProvider(): StreamingProvider? = StreamingProvider.NoProvider

    open fun isPlaying(): Boolean = manager?.status() == 1

    override fun isConnected(): Boolean = true

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutId(), container, false)
        rootView = root
        refresh()
        return root
    }

    /**
     * Fills the streaming-service button; without a label the button is hidden.
     */
    open fun refresh() {
        val button = rootView?.findViewById<Button>(R.id.audioplayer_streaming_service_button) ?: return
        val label = getButtonText()
        button.text = label
        button.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener(getClickListener())
    }

    /** The view once the service is connected; the same as refresh here. */
    open fun showConnected() {
        refresh()
    }

    override fun listView(): ListView? = rootView?.findViewById(android.R.id.list)

    override fun playerMode(): PlayerMode = playlistType

    override fun setPlayerMode(playerMode: PlayerMode) {
        playlistType = playerMode
    }

    override fun showMessage(command: Bundle) {
        listView()?.visibility = View.GONE
        rootView?.findViewById<View>(R.id.audioplayer_message)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.audioplayer_message_title)?.text =
                command.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE")
        rootView?.findViewById<TextView>(R.id.audioplayer_message_subtitle)?.text =
                command.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")
    }

    override fun showContent() {
        rootView?.findViewById<View>(R.id.audioplayer_message)?.visibility = View.GONE
        listView()?.visibility = View.VISIBLE
    }

    override fun showBuffering() {
        showPlayState(true, false)
    }

    override fun showPlaying() {
        showPlayState(false, true)
    }

    override fun showStopped() {
        showPlayState(false, false)
    }

    private fun showPlayState(buffering: Boolean, playing: Boolean) {
        rootView?.findViewById<View>(R.id.audioplayer_buffering)?.visibility = if (buffering) View.VISIBLE else View.GONE
        rootView?.findViewById<View>(R.id.audioplayer_play_button)?.isSelected = playing
    }

    override fun showTrack(track: GOAudioTrackItem) {
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.text = track.trackName
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.text = track.artistName
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.text = track.dayLabel
    }

    override fun showProgress(percent: Int) {
        rootView?.findViewById<ProgressBar>(R.id.audioplayer_progress)?.progress = percent
    }

    override fun createAdapter(items: ArrayList<GOAudioTrackItem>): TrackAdapter = TrackAdapter(activity, items, manager)

    override fun onLoginComplete() {
        showConnected()
    }
}
