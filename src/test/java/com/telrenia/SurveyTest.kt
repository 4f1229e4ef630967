package com.telrenia

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.allevan.android.goevent.root.GoeventApplication
import com.allevan.android.summerfest.R
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.telrenia.module.formmodule.form.PTFormView
import com.telrenia.module.ptcore.PTCore
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.survey.SurveyFormFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * The survey deeplink opens the survey of the stub server, and its answers reach the server through the
 * survey's WorkManager job.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SurveyTest {

    @get:Rule
    val served = TemporaryFolder()

    private lateinit var server: HttpServer

    @Before
    fun startThePlatform() {
        val root = served.root.toPath()
        Files.createDirectories(root.resolve("api/surveys/s1"))
        Files.writeString(root.resolve("api/surveys/s1/m1"), """{"form":{"id":"festival-2026","items":[
            {"id":"best","title":"What did you like best?","required":true},
            {"id":"more","title":"Anything else?","required":false}]}}""")
        Files.writeString(root.resolve("survey-style.json"), """{"submit":{"text":"Send my answers"}}""")
        server = Class.forName("StubServer").getMethod("start", Path::class.java, Int::class.javaPrimitiveType)
            .invoke(null, root, 0) as HttpServer
        val host = "http://127.0.0.1:" + server.address.port
        System.setProperty("goevent.server", host)

        val app = RuntimeEnvironment.getApplication() as GoeventApplication
        DatabaseManager.getInstance(app).database.execSQL("INSERT OR REPLACE INTO TEXTS (foreign_id, value) VALUES (?, ?)",
            arrayOf<Any>(813806, "$host/survey-style.json"))
        app.resetApplication()
        GOPTManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        GOPTManager.getOrCreate(app)
        // The merged manifest's start-up initializer sets WorkManager up on a device; Robolectric reads the app's own
        // manifest, where the process name differs from the application info's, so the test's process is named the default one.
        val config = Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build()
        // The job waits for a validated network
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    @After
    fun stopThePlatform() {
        server.stop(0)
        System.clearProperty("goevent.server")
    }

    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun theSurveySubmitsItsAnswers() {
        val survey = PTCore.core.deeplinkHandler()
            .getFragmentOrNull(Uri.parse("summerfest://pt/module/survey?platformEventId=e1&platformModuleId=m1&surveyId=s1"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, survey as SurveyFormFragment).commitNow()

        val form = activity.findViewById<PTFormView>(R.id.formView)
        val best = waitFor("the survey's questions") { form.findViewWithTag<EditText>("best") }
        val submit = activity.findViewById<Button>(R.id.submitBtn)
        assertEquals("Send my answers", submit.text.toString())

        // A required question left empty keeps the form
        submit.performClick()
        assertEquals("Required", best.error.toString())
        val received = File(served.root, "_received/api/surveys/festival-2026/answers")
        assertFalse(received.exists())

        best.setText("The headliner")
        submit.performClick()
        val body = waitFor("the answers on the server") { received.listFiles()?.singleOrNull() }
        val answers = JsonParser.parseString(body.readText()).asJsonObject.getAsJsonObject("answers")
        assertEquals("""{"best":"The headliner"}""", answers.toString())
    }
}
