package com.allevan.android.goevent.modules.store

import android.content.Context
import com.allevan.android.goevent.modules.store.substate.Location
import net.pelvevik.androidcolocator.functions.Function1
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.meldevan.BlockSubscriber
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreManagerTest {

    @Test
    fun dispatchedActionsReachSubscribersAndArePersisted() {
        // The store is a process-wide singleton: the one an earlier test's application made goes first.
        StoreManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val context = RuntimeEnvironment.getApplication()
        val store = StoreManager.from(context).store
        val seen = mutableListOf<RootState>()
        store.subscribe(BlockSubscriber(object : Function1<RootState, Unit> {
            override fun invoke(p1: RootState) { seen.add(p1) }
        }))

        store.dispatch(UpdateLocationPermission(Location.ALWAYS))
        store.dispatch(AddFavorite(12, 2))
        store.dispatch(AddFavorite(13, 2))
        store.dispatch(RemoveFavorite(12, 2))
        store.dispatch(SetCustomValue("registration_status", "true"))

        assertEquals(6, seen.size)
        assertEquals(Location.ALWAYS, store.state.location)
        assertEquals(mapOf(2 to setOf(13)), store.state.favorites)
        assertEquals("true", seen.last().customValues["registration_status"])

        StoreManager.from(context).persist()
        val saved = context.getSharedPreferences("goevent_store", Context.MODE_PRIVATE).getString("root_state", null)
        assertEquals(true, saved!!.contains("registration_status"))
    }
}
