package com.allevan.android.goevent.modules.base.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.metrics.ViewMetric

/**
 * The player bar below the main screen's content: the title of the shared player's track, and a
 * button that stops it while it plays (buffering included) and plays it again once stopped.
 */
internal class BottomPlayerFragment : AudioPlayerFragment() {

    override val viewMetric: ViewMetric
        get() = ViewMetric.MetricsType.forPlayer("bottom_player")

    private var titleView: TextView? = null
    private var playButton: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_player_fragment, container, false)
        titleView = view.findViewById(R.id.bottom_player_title)
        playButton = view.findViewById(R.id.bottom_player_button)
        playButton?.setOnClickListener {
            val player = PlayerManager.getInstance(requireContext())
            if (player.status() == 2 || player.status() == 3) player.startPlayback(context) else player.stop()
        }
        showStatus(PlayerManager.getInstance(requireContext()).status())
        return view
    }

    private fun showStatus(status: Int) {
        titleView?.text = PlayerManager.getInstance(requireContext()).currentTrack()?.trackName
        // Selected while the player plays or buffers: the button then stops it
        playButton?.isSelected = status == 0 || status == 1
    }

    override fun onPlayerStateChanged(playerState: PlayerState) {
        showStatus(playerState.status())
    }

    override fun onPlaybackStateChanged(playerState: PlayerState) {
    }

    override fun onPlaybackProgressChanged(playerState: PlayerState) {
    }
}
