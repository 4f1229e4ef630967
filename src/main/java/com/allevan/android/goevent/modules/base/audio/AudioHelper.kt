package com.allevan.android.goevent.modules.base.audio

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.manager.GOImageManager
import net.pelvevik.androidcolocator.h7.ServiceConnector

/**
 * Streaming-service pieces for screens outside the player: the service logo, and a click that
 * connects to the service before the callback runs.
 */
object AudioHelper {

    /** The logo of the link's streaming service from the downloaded images, or null. */
    @JvmStatic
    fun getLogo(context: Context, type: AudioType): Drawable? {
        val name = when (type) {
            AudioType.AudioTypeDeezerLive,
            AudioType.AudioTypeDeezerArtistLive,
            AudioType.AudioTypeDeezerPlaylist -> "deezer_logo_small"
            AudioType.AudioTypeSpotify -> "spotify_logo_small"
            AudioType.AudioTypeQobuz -> "qobuz_logo_small"
            AudioType.AudioTypeTidal -> "tidal_logo_white"
            else -> return null
        }
        return GOImageManager.getInstance(context).getCachedDrawable(name)
    }

    /**
     * A click that logs in to Deezer with the permissions asked for; the callback gets the login's
     * status. The other services need no login here: their callback completes at once.
     */
    @JvmStatic
    fun createConnectClickListener(activity: Activity, type: AudioType, callback: AudioCallback,
                                   vararg permissions: String): View.OnClickListener = View.OnClickListener {
        when (type) {
            AudioType.AudioTypeDeezerLive,
            AudioType.AudioTypeDeezerArtistLive,
            AudioType.AudioTypeDeezerPlaylist ->
                ServiceConnector.getInstance(activity).subscribe(activity, callback,
                        if (permissions.isEmpty()) arrayOf("basic_access") else permissions)
            else -> callback.onComplete(Bundle())
        }
    }
}
