/*
 * Loads the background, the frame and a barcode placed on the frame for an event pass, and
 * publishes each result as LiveData for the UI to observe. loadBackground and loadFrame each
 * launch a GlobalScope coroutine that loads an image through PTMediaLoader and fall back to a
 * bundled drawable if loading throws. They then post a DataWrapper holding either the result or a
 * RuntimeException on the main thread. loadFrame also runs the rect detector on the frame and,
 * when an area is found, encodes the CodeSpec payload into a bitmap of that area's size and
 * publishes it with the area as a PositionedBitmap.
 */
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.telrenia.module.eventpass.models.CodeSpec
import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.pelvevik.androidcolocator.R
import net.pelvevik.androidcolocator.detection.OpenCvRectDetector
import net.pelvevik.androidcolocator.detection.RectDetector

internal class EventPassRepository(
    private val context: Context,
    private val ml: PTMediaLoader,
    private val areaDetector: RectDetector = OpenCvRectDetector()
) : PTRepository(PTCore.core.getApiForEvent()) {

    private val tag = EventPassRepository::class.java.simpleName

    /**
     * Each result lives in a private MutableLiveData and is handed out only as read-only LiveData;
     * values are set through .value, so every write below is wrapped in
     * withContext(Dispatchers.Main).
     */
    private val backgroundData: MutableLiveData<DataWrapper<Drawable>> = MutableLiveData()
    fun getBackgroundLiveData(): LiveData<DataWrapper<Drawable>> = backgroundData

    private val frameData: MutableLiveData<DataWrapper<Bitmap>> = MutableLiveData()
    fun getFrameLiveData(): LiveData<DataWrapper<Bitmap>> = frameData

    private val positionedData: MutableLiveData<DataWrapper<PositionedBitmap>> = MutableLiveData()
    fun getPositionedLiveData(): LiveData<DataWrapper<PositionedBitmap>> = positionedData

    suspend fun getCodeSpec(): CodeSpec = CodeSpec(qr())

    fun loadBackground(bgSpec: ImgSpec) {
        // Declared outside the try so that finally can see whatever value was reached, including
        // none.
        var bgDrawable: Drawable? = null
        GlobalScope.launch {
            try {
                bgDrawable = ml.load(
                    image = bgSpec.img,
                    target = PTMediaTarget.MatchSize(bgSpec.height, bgSpec.width)
                ).asDrawable().getAsync()
            } catch (ex: Exception) {
                bgDrawable = ContextCompat.getDrawable(context, R.drawable.badgeqr_bg)!!
                warn(ex)
            } finally {
                // The error wrapper is posted only when bgDrawable is still null here, meaning
                // neither the loader nor the fallback produced a drawable.
                withContext(Dispatchers.Main) {
                    bgDrawable?.let { backgroundData.value = DataWrapper(it) }
                        ?: kotlin.run { backgroundData.value = DataWrapper(RuntimeException("Failed to load BG")) }
                }
            }
        }
    }

    fun loadFrame(cardSpec: ImgSpec, codeSpec: CodeSpec) {
        GlobalScope.launch {
            var areaBmp: Bitmap? = null
            try {
                areaBmp = ml.load(
                    image = cardSpec.img,
                    target = PTMediaTarget.MatchSize(cardSpec.height, cardSpec.width)
                ).asBitmap().getAsync()
            } catch (ex: Exception) {
                // decodeResource can return null, which leads to the else branch that posts errors
                // on both frame and position.
                areaBmp = BitmapFactory.decodeResource(context.resources, R.drawable.badgeqr_frame)
                warn(ex)
            } finally {
                // The frame is published on the main thread whether it came from the loader or the bundled fallback
                if (areaBmp != null) {
                    // A null area means the frame is published alone and positionedData is left
                    // untouched.
                    val area = areaDetector.detect(areaBmp)
                    if (area == null) {
                        withContext(Dispatchers.Main) { frameData.value = DataWrapper(areaBmp) }
                    } else {
                        try {
                            // The code is requested at the detected area's size, so a 300×300 area
                            // asks for a 300×300 barcode.
                            val qr = encodeBarcode(codeSpec.payload, codeSpec.barcodeFormat, area.width(), area.height())
                            val pos = PositionedBitmap(qr, area)
                            withContext(Dispatchers.Main) {
                                frameData.value = DataWrapper(areaBmp)
                                positionedData.value = DataWrapper(pos)
                            }
                        } catch (ex: Exception) {
                            // Encoding failure still publishes the frame; only the position
                            // carries the error.
                            ex.printStackTrace()
                            withContext(Dispatchers.Main) {
                                frameData.value = DataWrapper(areaBmp)
                                positionedData.value = DataWrapper(RuntimeException("Failed to get code pos"))
                            }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        frameData.value = DataWrapper(RuntimeException("Failed to load Frame"))
                        positionedData.value = DataWrapper(RuntimeException("Failed to get code pos"))
                    }
                }
            }
        }
    }

    private fun encodeBarcode(barcode: String, barcodeFormat: BarcodeFormat, width: Int, height: Int): Bitmap {
        // ZXing rejects empty contents, so an empty payload is encoded as the literal text
        // instead.
        val textToEncode = if (barcode == "") "Empty" else barcode

        val writer = MultiFormatWriter()
        // The matrix may come back larger than requested when the code needs more room, so the
        // pixel buffer and bitmap below use bitMatrix's own dimensions.
        val bitMatrix = writer.encode(textToEncode, barcodeFormat, width, height, null)
        val pixels = IntArray(bitMatrix.width * bitMatrix.height)

        for (y in 0 until bitMatrix.height) {
            for (x in 0 until bitMatrix.width) {
                // Row-major index: with width 100, the module at x=3, y=2 lands at pixels[203].
                pixels[y * bitMatrix.width + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        // ARGB_4444 is enough because only pure black and white are written.
        return Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_4444).apply {
            setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)
        }
    }
}
