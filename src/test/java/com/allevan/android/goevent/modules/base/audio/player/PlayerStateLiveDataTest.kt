package com.allevan.android.goevent.modules.base.audio.player

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerStateLiveDataTest {

    private fun broadcast(status: Int) {
        val context = RuntimeEnvironment.getApplication()
        context.sendBroadcast(Intent("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
            .addCategory(context.packageName)
            .addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
            .putExtra("com.allevan.android.goevent.gcframework.audio.STATE", status)
            .putExtra("com.allevan.android.goevent.gcframework.audio.SOURCE_TYPE", 7))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun observersGetTheServiceStateOnlyWhileObserving() {
        val states = mutableListOf<PlayerState>()
        val observer = Observer<PlayerState> { states.add(it) }
        val liveData = PlayerStateLiveData(RuntimeEnvironment.getApplication())

        liveData.observeForever(observer)
        broadcast(1)
        liveData.removeObserver(observer)
        broadcast(2)

        assertEquals(1, states.size)
        assertEquals("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", states[0].action)
        assertEquals(1, states[0].status())
        assertEquals(7, states[0].sourceType())
    }
}
