package net.pelvevik.androidcolocator.listeners

import android.content.Intent
import net.pelvevik.androidcolocator.model.ScheduleItem

/** What a show row asks of its screen: an activity, a fragment, or a refresh after a favourite change. */
interface ShowClickListener : ItemSelectionListener {
    fun onStartActivity(intent: Intent)

    fun onFavoriteChanged(id: Int?)

    /** The show's artist or event was tapped; null when the show has none. */
    fun onShowClick(item: ScheduleItem?)
}
