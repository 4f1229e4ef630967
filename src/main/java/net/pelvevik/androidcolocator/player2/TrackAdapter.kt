package net.pelvevik.androidcolocator.player2

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.PlayerManager

/**
 * The player's track rows, in the order of the track list; the track the player is on is bold.
 */
class TrackAdapter(context: Context, items: List<GOAudioTrackItem>, private val manager: PlayerManager?)
    : ArrayAdapter<GOAudioTrackItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val track = getItem(position)

        val title = view.findViewById<TextView>(android.R.id.text1)
        title.text = track?.trackName
        title.setTypeface(null, if (isCurrent(track)) Typeface.BOLD else Typeface.NORMAL)
        view.findViewById<TextView>(android.R.id.text2).text = track?.artistName
        return view
    }

    private fun isCurrent(track: GOAudioTrackItem?): Boolean {
        return track != null && manager?.currentTrack()?.url == track.url
    }
}
