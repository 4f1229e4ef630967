/*
 * Presents Apple Music as a DirectAudioProvider. It reports its provider kind, a language-specific
 * logo taken from the image cache, a player mode that starts as Playlist, and a click listener
 * that opens Apple Music. The activity it receives is passed to the base class, returned by
 * getActivity and used for the logo lookup.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.graphics.drawable.Drawable
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.PlayerManager

import net.pelvevik.androidcolocator.player2.DirectAudioProvider
import net.pelvevik.androidcolocator.player2.PlayerMode
import net.pelvevik.androidcolocator.player2.StreamingProvider

class AppleMusicPlayerItem(private val activity: FragmentActivity, manager: PlayerManager?) : DirectAudioProvider(activity, manager) {
    /**
     * Both are private and never reassigned here, so isConnected() returns false and getButtonText()
     * returns an empty string.
     */
    private var enabled: Boolean = false
    private var subtitle: String = ""
    /**
     * One listener is built per item and returned on every getClickListener call. It holds the
     * activity only through a weak reference.
     */
    private val clickListener: View.OnClickListener = OpenAppleMusicListener(activity)

    override fun getStreamingLogo(): Drawable? {
        val applicationContext = activity.applicationContext
        // A null application context gives no logo.
        if (applicationContext == null) {
            return null
        }
        val languageName = GOLocaleManager.obtain(applicationContext).languageName

        // With languageName "de" the lookup key is "applemusic_logo_small_de". A null result from
        // the cache is returned as is.
        val drawableFile = String.format("applemusic_logo_small_%s", languageName)
        return GOImageManager.getInstance(activity).getCachedDrawable(drawableFile)
    }

    override fun getStreamingProvider(): StreamingProvider {
        return StreamingProvider.Applemusic
    }

    override fun isConnected(): Boolean = enabled

    override fun getActivity(): FragmentActivity {
        return activity
    }

    /**
     * The mode is mutable, so callers can switch it after construction.
     */
    override var playlistType: PlayerMode = PlayerMode.Playlist

    override fun getButtonText(): String {
        return subtitle
    }

    override fun getClickListener(): View.OnClickListener {
        return clickListener
    }
}
