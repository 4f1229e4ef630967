/*
 * Adapts Spotify to the DirectAudioProvider player by supplying the Spotify button layout, logo,
 * label and store-page click listener. It reports itself connected only when the Spotify app is
 * installed and SpotifyConnector has a connection. The player mode is held locally for
 * setPlayerMode and playerMode. showTrack fills the current-track zone of rootView, and
 * onLoginComplete connects SpotifyConnector before handing on to the base class.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import com.spotify.android.appremote.api.SpotifyAppRemote
import net.pelvevik.androidcolocator.connector.SpotifyConnector
import net.pelvevik.androidcolocator.player2.DirectAudioProvider
import net.pelvevik.androidcolocator.player2.PlayerMode
import net.pelvevik.androidcolocator.player2.StreamingProvider

/**
 * Open so that SpotifyStreamingServiceView can add the connect and connected screens on top of it.
 */
open class SpotifyStreamingService(private val activity: FragmentActivity, settings: PlayerManager?) : DirectAudioProvider(activity, settings) {

    private val layoutResId: Int = R.layout.audioplayer_spotify_button
    override fun getLayoutId(): Int = layoutResId

    /**
     * Throws if getActivity() returns null, because of the non-null assertion.
     */
    override fun getStreamingLogo(): Drawable? =
        GOImageManager.getInstance(getActivity()!!).getCachedDrawable("spotify_logo_small")

    override fun getButtonText(): String? = ConfigManager.getInstance(getActivity()).getString(123)


    // Built from the constructor argument: getActivity() may be overridden and not yet initialised here
    private val clickListener: View.OnClickListener? = SpotifyInstallClickListener(activity)
    override fun getClickListener(): View.OnClickListener? = clickListener


    private var serviceType: StreamingProvider = StreamingProvider.Spotify
    override fun getStreamingProvider(): StreamingProvider = serviceType


    /**
     * Installation is checked first, and the short-circuit means SpotifyConnector is only queried
     * when the app is installed; a null activity gives false.
     */
    override fun isConnected(): Boolean {
        val activity = getActivity()
        if (activity != null) {
            val pkgVersionOK = SpotifyAppRemote.isSpotifyInstalled(activity)
            val connectivityOK = pkgVersionOK && SpotifyConnector.isConnected()

            return pkgVersionOK && connectivityOK
        }
        return false
    }


    private var trackSource: PlayerMode = PlayerMode.Playlist

    override fun setPlayerMode(trackSource: PlayerMode) {
        this.trackSource = trackSource
    }

    override fun playerMode(): PlayerMode = trackSource

    override fun getActivity(): FragmentActivity? = activity

    override fun showTrack(track: GOAudioTrackItem) {

        val trackName = track.trackName
        val artistName = track.artistName
        val dayLabel = track.dayLabel
        val imageURL = track.imageUrl


        // One themed colour is applied to all three text lines.
        val textColor = ThemeManager.getInstance(getActivity()).getColor("audioPlayerFull_trackInfo_text")

        // Every lookup is null-safe, so a missing rootView or view leaves that field untouched
        // instead of failing.
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.text = trackName
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.setTextColor(textColor)

        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.text = artistName
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.setTextColor(textColor)

        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.text = dayLabel
        rootView?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.setTextColor(textColor)


        // The big track-zone layout gets the big default artist picture, and any other layout gets
        // the small one.
        val logoPlaceholderRes: String = if (getTrackZoneLayoutId() == R.layout.audioplayer_full_current_track_zone_big) {
            "audioplayerwidget_artistpicture_defaultbig"
        } else {
            "audioplayerwidget_artistpicture_defaultsmall"
        }

        // Loads the track image into the zone's ImageView, passing the chosen placeholder name for
        // both remaining arguments; throws if getActivity() is null.
        GOImageManager.getInstance(getActivity()!!).loadErrorImage(imageURL,
            rootView?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image),
            logoPlaceholderRes,
            logoPlaceholderRes)
    }

    /**
     * The base login handling runs only inside the connect callback, so it waits for
     * SpotifyConnector; with no activity, neither the connection nor the base call happens.
     */
    override fun onLoginComplete() {
        val activity = getActivity()
        if (activity != null)
            SpotifyConnector.connect(activity,
                {
                    super.onLoginComplete()
                },
                null)
    }
}
