package com.telrenia

import android.database.sqlite.SQLiteDatabase
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.media.HybridMediaLoader
import net.pelvevik.androidcolocator.ids.RedirectionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PTGOPagesTest {

    @Test
    fun patronPagesOpenUnderTheRegistrationAddress() {
        val context = RuntimeEnvironment.getApplication()
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE TEXTS (foreign_id INTEGER PRIMARY KEY, value TEXT)")
        db.execSQL("INSERT INTO TEXTS VALUES (100012, 'https://patron.example/register/')")
        ConfigManager.getInstance(context).load(db)
        PTCore.init(context, "brand", "app", "", "undefined", mediaLoader = HybridMediaLoader(context),
            deeplinkHandler = PTDeeplinkHandler(emptyList()), api = PTApi(""))

        val factory = PTGOFactory(context)
        val reserve = factory.createFragment(PTGOFactory.PathType.DEVICE_ID_WEBVIEW, listOf("Reserve"))
        assertTrue(reserve is RedirectionFragment)
        assertEquals("https://patron.example/register/reserve", reserve!!.arguments!!.getString("URL"))

        // Redirection needs the page to go on to; without it no page opens
        assertNull(factory.createFragment(PTGOFactory.PathType.DEVICE_ID_WEBVIEW, listOf("redirection")))
    }
}
