/*
 * Player provider for Tidal that supplies the logo, button text and click listener shown by the
 * DirectAudioProvider base. After each base refresh it puts the logo on the right of the
 * streaming-service button. The provider type is fixed to Tidal, and the listener opens the Tidal
 * app or its store page.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.player2.DirectAudioProvider
import net.pelvevik.androidcolocator.player2.PlayerMode
import net.pelvevik.androidcolocator.player2.StreamingProvider

class TidalStreamingController(private val activity: FragmentActivity, manager: PlayerManager?) : DirectAudioProvider(activity, manager) {
	private var type = StreamingProvider.Tidal
	private val clickListener = TidalOpenClickListener(activity)
	private var playing = false
	override var playlistType: PlayerMode = PlayerMode.Playlist

	override fun getStreamingLogo(): Drawable? {
		return GOImageManager.getInstance(activity).getCachedDrawable("tidal_logo_white")
	}

	override fun refresh() {
		super.refresh()
		// Runs after super.refresh so that the logo replaces whatever drawables the base had set;
		// it does nothing when there is no root view or button.
		rootView?.findViewById<Button>(R.id.audioplayer_streaming_service_button)?.setCompoundDrawablesWithIntrinsicBounds(null,
				null, getStreamingLogo(), null)
	}

	override fun getStreamingProvider(): StreamingProvider? {
		return type
	}

	override fun isPlaying(): Boolean {
		return playing
	}

	override fun getActivity(): FragmentActivity? {
		return activity
	}

	override fun getButtonText(): String? {
		val cm = ConfigManager.getInstance(activity)
		// The button label is a configured string looked up by its numeric key.
		return cm.getString(503014)
	}

	override fun getClickListener(): View.OnClickListener? {
		return clickListener
	}
}
