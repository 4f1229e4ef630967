package com.telrenia

import android.content.Intent
import android.os.Looper
import com.allevan.android.goevent.goframework.GOOneFragmentActivity
import com.allevan.android.goevent.modules.store.StoreManager
import com.allevan.android.goevent.root.GoeventApplication
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.summerfest.R
import com.sun.net.httpserver.HttpServer
import com.telrenia.module.eventpass.pass.PassFragment
import com.telrenia.module.ptbadges.PTBadgesFragment
import net.pelvevik.androidcolocator.common.InternalLinkRouter
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.testing.TestViews.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.nio.file.Files
import java.nio.file.Path

/**
 * The events platform reached from the app: the start syncs the user's tags into the store, and a
 * ptroute link opens its screen in PTGOFragment. The platform's data comes from the stub server,
 * which the goevent.server setting points the platform's engine at.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PTRoutesTest {

    @get:Rule
    val served = TemporaryFolder()

    private lateinit var server: HttpServer
    private lateinit var app: GoeventApplication

    @Before
    fun startThePlatform() {
        val api = served.root.toPath().resolve("api")
        Files.createDirectories(api)
        Files.writeString(api.resolve("tags"), "[\"vip\", \"\", \"early-bird\"]")
        Files.writeString(api.resolve("user"), "{\"status\": \"registered\"}")
        // The stub server of stubs/server sits in the default package.
        server = Class.forName("StubServer").getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, served.root.toPath(), 0) as HttpServer
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.address.port)

        app = RuntimeEnvironment.getApplication() as GoeventApplication
        DatabaseManager.getInstance(app).database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)",
            arrayOf<Any>(813808, "pt_tags"))
        app.resetApplication()
        // Process-wide singletons of an earlier test's application go; the start-up's call runs again.
        for (type in listOf(GOPTManager::class.java, StoreManager::class.java)) {
            type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
        GOPTManager.getOrCreate(app)
    }

    @After
    fun stopThePlatform() {
        server.stop(0)
        System.clearProperty("goevent.server")
    }

    private fun waitUntil(done: () -> Boolean) {
        for (i in 0 until 50) {
            if (done()) return
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theStartSyncsTheUsersTagsIntoTheStore() {
        PreferenceStore("goevent", app).putBoolean(PreferenceKeys.onboardingIsFinishedKey(), true)
        val launcher = Intent(Intent.ACTION_MAIN).setClass(app, MainMobileActivity::class.java)
        Robolectric.buildActivity(MainMobileActivity::class.java, launcher).setup().use {
            val store = StoreManager.from(app).store
            waitUntil { store.state.customValues["pt_tags"] != null }
            assertEquals("[\"VIP\",\"EARLY-BIRD\"]", store.state.customValues["pt_tags"])
        }
    }

    @Test
    fun aPtrouteLinkOpensItsScreenInPTGOFragment() {
        val intent = InternalLinkRouter.resolveInternalLink(app, "internal://ptroute/ptthuzieventpass")
        assertEquals("com.telrenia.PTGOFragment", intent.getStringExtra(GOOneFragmentActivity.EXTRA_FRAGMENT))
        Robolectric.buildActivity(GOOneFragmentActivity::class.java, intent).setup().use { controller ->
            val host = controller.get().supportFragmentManager.fragments.single { it.javaClass.name == "com.telrenia.PTGOFragment" }
            waitUntil { host.childFragmentManager.findFragmentById(R.id.ptfragment) != null }
            assertTrue(host.childFragmentManager.findFragmentById(R.id.ptfragment) is PassFragment)
        }
    }

    @Test
    fun aBadgeLinkShowsThePlatformsBadge() {
        val badges = served.root.toPath().resolve("api/badges")
        Files.createDirectories(badges)
        Files.writeString(badges.resolve("early-bird"),
            "{\"name\": \"Early bird\", \"description\": \"In before the gates opened\", \"image\": \"#FFC000\"}")
        val intent = InternalLinkRouter.resolveInternalLink(app, "internal://ptroute/ptthuzibadge/early-bird")
        Robolectric.buildActivity(GOOneFragmentActivity::class.java, intent).setup().use { controller ->
            val host = controller.get().supportFragmentManager.fragments.single { it.javaClass.name == "com.telrenia.PTGOFragment" }
            val shown = { host.childFragmentManager.findFragmentById(R.id.ptfragment) }
            waitUntil { shown()?.view?.let { texts(it).contains("Early bird") } == true }
            assertTrue(shown() is PTBadgesFragment)
            assertEquals(listOf("Early bird", "In before the gates opened"), texts(shown()!!.requireView()))
        }
    }

    @Test
    fun aPtrouteLinkHandsItsWholePathToTheScreen() {
        val intent = InternalLinkRouter.resolveInternalLink(app, "internal://ptroute/ptthuzisurvey/s1/m1")
        val arguments = intent.getBundleExtra(GOOneFragmentActivity.EXTRA_ARGS)!!
        assertEquals("ptthuzisurvey", arguments.getString("feature"))
        assertEquals(listOf("s1", "m1"), arguments.get("params"))
    }
}
