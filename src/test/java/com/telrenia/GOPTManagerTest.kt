package com.telrenia

import android.net.Uri
import android.os.Looper
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import com.allevan.android.goevent.root.GoeventApplication
import com.telrenia.module.fancammodule.support.PTCustomHybridMediaLoader
import com.telrenia.module.ptcheckin.PTCheckInFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.cache.SharedPrefsCacheProvider
import net.pelvevik.androidcolocator.database.DatabaseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GOPTManagerTest {

    @Test
    fun startUpSetsTheEventsPlatformUpAndAProjectChangeSetsItUpAgain() {
        val app = RuntimeEnvironment.getApplication() as GoeventApplication
        // The manager is a process-wide singleton: the one an earlier test's application made goes,
        // and the start-up's call runs again for this application.
        GOPTManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        GOPTManager.getOrCreate(app)

        // As the start-up leaves it: the SDK set up with the app's media loader and the project's cache
        val started = PTCore.core
        assertTrue(started.mediaLoader() is PTCustomHybridMediaLoader)
        assertEquals(MultiProjectManager.gomanagerProject,
            (started.cacheConfig!!.cacheProvider as SharedPrefsCacheProvider).namespace)

        // The project's config now names the app, brand and one deeplink code ("x" is not a code)
        val link = "pt://festival/event/checkin?platformEventId=e1&platformModuleId=m9"
        val database = DatabaseManager.getInstance(app).database
        for ((id, value) in listOf(813001 to "festival-app", 813002 to "brand-3", 813003 to " ",
                813099 to "10,x", 813010 to link)) {
            database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)", arrayOf<Any>(id, value))
        }
        app.onLanguageChanged()
        shadowOf(Looper.getMainLooper()).idle()

        val core = PTCore.core
        assertNotSame(started, core)
        assertEquals("festival-app", core.appId)
        assertEquals("brand-3", core.brandId)
        assertEquals("undefined", core.variant)
        assertEquals(listOf(link), core.deeplinkHandler().mappingsLinksList().toList())
        assertEquals(link, core.deeplinkHandler().getMapping("10")!!.deeplink)

        // The mapped deeplink opens the check-in module through the factories the manager gave
        val fragment = core.deeplinkHandler().getFragmentOrThrow(Uri.parse(link))
        assertTrue(fragment is PTCheckInFragment)
        assertEquals("m9", fragment.requireArguments().getString("module_id"))
        assertTrue(fragment.requireArguments().getBoolean("tap2Dismiss"))
    }
}
