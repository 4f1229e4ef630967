package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.StreamingSettings
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.i7.a
import net.pelvevik.androidcolocator.i7.b
import net.pelvevik.androidcolocator.player2.g
import net.pelvevik.androidcolocator.player2.i
import net.pelvevik.androidcolocator.player2.l

open class SpotifyStreamingService(private val activity: FragmentActivity, settings: StreamingSettings?) : l(activity, settings) {

    private val layoutResId: Int = R.layout.audioplayer_spotify_button
    override fun x(): Int = layoutResId

    override fun A(): Drawable? =
        GOImageManager.getInstance(p()).getCachedDrawable("spotify_logo_small")

    override fun y(): String? = GOTextManager.from(p()).getString(123)


    // Built from the constructor argument: p() may be overridden and not yet initialised here
    private val clickListener: View.OnClickListener? = SpotifyInstallClickListener(activity)
    override fun z(): View.OnClickListener? = clickListener


    private var serviceType: i = i.Spotify
    override fun a(): i = serviceType


    override fun d(): Boolean {
        val activity = p()
        if (activity != null) {
            val pkgVersionOK = b.f(activity) || b.a(activity)
            val connectivityOK = pkgVersionOK && a.p(activity)

            return pkgVersionOK && connectivityOK
        }
        return false
    }


    private var trackSource: g = g.Playlist

    override fun g(trackSource: g) {
        this.trackSource = trackSource
    }

    override fun j(): g = trackSource

    override fun p(): FragmentActivity? = activity

    override fun i(track: GOAudioTrackItem) {

        val trackName = track.trackName
        val artistName = track.artistName
        val dayLabel = track.dayLabel
        val imageURL = track.imageUrl


        val textColor = ThemeManager.from(p()).getColor("audioPlayerFull_trackInfo_text")

        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.text = trackName
        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_title)?.setTextColor(textColor)

        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.text = artistName
        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle)?.setTextColor(textColor)

        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.text = dayLabel
        w()?.findViewById<TextView>(R.id.audioplayer_current_track_zone_subtitle2)?.setTextColor(textColor)


        val logoPlaceholderRes: String = if (t() == R.layout.audioplayer_full_current_track_zone_big) {
            "audioplayerwidget_artistpicture_defaultbig"
        } else {
            "audioplayerwidget_artistpicture_defaultsmall"
        }

        GOImageManager.getInstance(p()).loadErrorImage(imageURL,
            w()?.findViewById<ImageView>(R.id.audioplayer_current_track_zone_image),
            logoPlaceholderRes,
            logoPlaceholderRes)
    }

    override fun l() {
        val activity = p()
        if (activity != null)
            a.u(activity,
                {
                    super.l()
                },
                null)
    }
}
