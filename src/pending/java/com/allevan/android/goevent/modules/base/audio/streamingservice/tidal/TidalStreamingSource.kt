package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.PlayerManager
import net.pelvevik.androidcolocator.player.DirectPlayer

/**
 * Only swaps the icon used by the direct player.
 */
class TidalStreamingSource(override val activity: FragmentActivity?,
                           override val manager: PlayerManager?) : DirectPlayer(activity, manager) {
    override val iconName = "tidal_icon_white"

}
