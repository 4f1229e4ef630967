package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.modules.base.audio.AudioCallback
import com.allevan.android.goevent.modules.base.audio.AudioHelper
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.h7.ServiceConnector
import net.pelvevik.androidcolocator.player2.DirectAudioProvider
import net.pelvevik.androidcolocator.player2.PlayerMode
import net.pelvevik.androidcolocator.player2.StreamingProvider

/**
 * The player view of a Deezer link: the Deezer logo, and a connect button while no Deezer session
 * exists; the login's end goes to the callback (the player screen).
 */
open class DeezerAudioProvider(private val activity: FragmentActivity, callback: AudioCallback, manager: PlayerManager?)
    : DirectAudioProvider(activity, manager) {

    private val clickListener = AudioHelper.createConnectClickListener(activity, AudioType.AudioTypeDeezerPlaylist, callback)

    override var playlistType: PlayerMode = PlayerMode.Playlist

    override fun getActivity(): FragmentActivity? = activity

    override fun getLayoutId(): Int = R.layout.audioplayer_spotify_button

    override fun getStreamingProvider(): StreamingProvider? = StreamingProvider.Deezer

    override fun getStreamingLogo(): Drawable? = AudioHelper.getLogo(activity, AudioType.AudioTypeDeezerPlaylist)

    override fun isConnected(): Boolean = ServiceConnector.getInstance(activity).isConnected()

    // generic_connect, only while not connected
    override fun getButtonText(): String? = if (isConnected()) null else ConfigManager.getInstance(activity).getString(123)

    override fun getClickListener(): View.OnClickListener? = clickListener

    override fun refresh() {
        super.refresh()
        rootView?.findViewById<ImageView>(R.id.logo)?.setImageDrawable(getStreamingLogo())
    }
}
