/*
 * Tidal streaming source that keeps all DirectAudioProvider behaviour and only names the white
 * Tidal icon to show.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.PlayerManager
import net.pelvevik.androidcolocator.player2.DirectAudioProvider

class TidalStreamingSource(activity: FragmentActivity,
                           manager: PlayerManager?) : DirectAudioProvider(activity, manager) {
    override val iconName = "tidal_icon_white"

}
