package com.allevan.android.goevent.modules.base.audio.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData

/**
 * The audio service's playback-state and progress broadcasts, while someone observes.
 */
class PlayerStateLiveData(context: Context) : LiveData<PlayerState>() {

    private val appContext = context.applicationContext

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras ?: Bundle.EMPTY
            value = PlayerState(
                extras.getInt("com.allevan.android.goevent.gcframework.audio.STATE"),
                intent.action.orEmpty(),
                extras.getInt("com.allevan.android.goevent.gcframework.audio.SOURCE_TYPE"),
                extras
            )
        }
    }

    override fun onActive() {
        // The same filter as the bottom player's receiver
        val filter = IntentFilter()
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")
        filter.addCategory(appContext.packageName)
        filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
        appContext.registerReceiver(receiver, filter)
    }

    override fun onInactive() {
        appContext.unregisterReceiver(receiver)
    }
}
