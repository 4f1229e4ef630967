package com.telrenia

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.summerfest.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.telrenia.module.eventpass.pass.PTPassView
import com.telrenia.module.eventpass.pass.PassFragment
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcheckin.CheckinFragmentFactory
import com.telrenia.module.ptcheckin.PTCheckInFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.media.HybridMediaLoader
import com.telrenia.module.ptcore.models.PTImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PTModulesTest {

    private val context = RuntimeEnvironment.getApplication()

    // What the platform holds for this device, handed to the SDK stand-in directly
    private val platform = mapOf(
        "pass" to """{"code":"PASS-4711"}""",
        "modules/checkin/m9" to """{"title":{"text":"Welcome to Gate A"},"subtitle":{"text":"Enjoy the show"}}"""
    )

    private val deeplinks = PTDeeplinkHandler(listOf(CheckinFragmentFactory(false, null)))

    @Before
    fun initCore() {
        PTCore.init(context, "brand", "app", "", "undefined", mediaLoader = HybridMediaLoader(context),
            deeplinkHandler = deeplinks, api = object : PTApi("") {
                override suspend fun get(path: String) = platform.getValue(path)
            })
    }

    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun show(fragment: Fragment): FragmentActivity =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }

    @Test
    fun eventPassShowsTheQrCodeOfThePass() {
        // The frame image cannot be loaded, so the bundled frame with its white square takes its place
        val template = File(context.cacheDir, "eventpass.json")
        template.writeText("""{"background":"#204080","qrCodeFrame":"file:///nonexistent/frame.png"}""")
        val fragment = PassFragment().apply {
            arguments = Bundle().apply { putParcelable("TEMPLATE_FETCHER", PTRemoteTemplateFetcher(template.toURI().toString())) }
        }
        val activity = show(fragment)

        val passView = activity.findViewById<PTPassView>(R.id.eventpassView)
        val code = waitFor("the code on the pass") {
            val bitmap = Bitmap.createBitmap(passView.width, passView.height, Bitmap.Config.ARGB_8888)
            passView.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            try { QRCodeReader().decode(image).text } catch (e: Exception) { null }
        }
        assertEquals("PASS-4711", code)
    }

    @Test
    fun checkInDeeplinkLoadsItsModule() {
        // Without an event id, neither global nor in the link, no module opens
        assertNull(deeplinks.getFragmentOrNull(Uri.parse("summerfest://pt/module/checkin?platformModuleId=m9")))

        val fragment = deeplinks.getFragmentOrNull(
            Uri.parse("summerfest://pt/module/checkin?platformEventId=e1&platformModuleId=m9")) as PTCheckInFragment
        val activity = show(fragment)

        val title = activity.findViewById<TextView>(R.id.title)
        waitFor("the module's title") { title.text.toString().ifEmpty { null } }
        assertEquals("Welcome to Gate A", title.text.toString())
        assertEquals("Enjoy the show", activity.findViewById<TextView>(R.id.subtitle).text.toString())
    }

    @Test
    fun overlayListReturnsTheChosenOverlay() {
        val overlays = listOf(PTOverlay(PTImage.Color(Color.RED)), PTOverlay(PTImage.Color(Color.BLUE)))
        val intent = Intent(context, PTOverlayListActivity::class.java)
            .putExtra("overlayProvider", PTOverlayProvider(overlays))
            .putExtra("dir", File(context.cacheDir, "fanCam"))
            .putExtra("retOverlay", true)
        val activity = Robolectric.buildActivity(PTOverlayListActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.overlayList)
        waitFor("the overlays") { list.takeIf { it.childCount == 2 } }
        list.getChildAt(1).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(overlays[1], shadowOf(activity).resultIntent.getParcelableExtra<PTOverlay>("overlay"))
    }

    @Test
    fun photoReviewSharesThePhotoThroughTheFileProvider() {
        val file = File(context.filesDir, "photo.jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(context, PTPhotoReviewActivity::class.java)
            .putExtra("photo", PTPhoto(file, PTImage.FromUri(Uri.fromFile(file))))
        val activity = Robolectric.buildActivity(PTPhotoReviewActivity::class.java, intent).setup().get()

        activity.findViewById<android.view.View>(R.id.btn_share).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(Uri.parse("content://com.allevan.android.summerfest.pt.fancam/files/photo.jpg"),
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
