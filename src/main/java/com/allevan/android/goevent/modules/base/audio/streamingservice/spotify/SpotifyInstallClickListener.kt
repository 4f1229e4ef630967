/*
 * Opens the Spotify app's store page when the attached view is clicked, using UrlIntentFactory to
 * build the intent.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import net.pelvevik.androidcolocator.common.UrlIntentFactory

class SpotifyInstallClickListener(private val activity: FragmentActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        var intent: Intent? = UrlIntentFactory.createUrlIntent(activity, "market://details?id=com.spotify.music")
        // A null intent from the factory means the click starts nothing.
        if (intent != null) {
            activity.startActivity(intent)
        }
    }

}
