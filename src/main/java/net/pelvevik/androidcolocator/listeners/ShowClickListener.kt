package net.pelvevik.androidcolocator.listeners

import android.content.Intent

/** What a show row asks of its screen: an activity, a fragment, or a refresh after a favourite change. */
interface ShowClickListener : ItemSelectionListener {
    fun onStartActivity(intent: Intent)

    fun onFavoriteChanged(id: Int?)
}
