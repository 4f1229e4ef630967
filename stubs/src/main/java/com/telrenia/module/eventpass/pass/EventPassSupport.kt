// Stand-in for the events-platform SDK's event-pass view, listeners and template loader (the SDK is not served).
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telrenia.module.eventpass.models.PTButtonStyle
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.models.PTScannerTemplate
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTImage

/** Told when the pass is shown, dismissed, or its scanner asked for; true from onScanRequested means handled. */
interface PassListener {
    fun onDismiss()
    fun onLoaded()
    fun onScanRequested(): Boolean
}

/** A parent screen that can open the scanner. */
interface ScannerHost {
    fun showScanner(show: Boolean)
}

/** Draws the pass frame scaled to the view and the code into the frame's rectangle. */
class PTPassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var frame: Bitmap? = null
    private var barcode: PositionedBitmap? = null

    fun setBackground(bitmap: Bitmap) {
        frame = bitmap
        invalidate()
    }

    fun setBarcode(barcode: PositionedBitmap) {
        this.barcode = barcode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val frame = frame ?: return
        val sx = width / frame.width.toFloat()
        val sy = height / frame.height.toFloat()
        canvas.drawBitmap(frame, null, Rect(0, 0, width, height), null)
        barcode?.let {
            val r = it.rect
            canvas.drawBitmap(it.bitmap, null,
                Rect((r.left * sx).toInt(), (r.top * sy).toInt(), (r.right * sx).toInt(), (r.bottom * sy).toInt()), null)
        }
    }
}

/** Lays the pass out once the views have their sizes. */
class LayoutListener(
    private val observer: ViewTreeObserver,
    private val view: View,
    private val fragment: PassFragment,
    private val config: PTEventPassTemplate
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.width == 0 || view.height == 0) return
        (if (observer.isAlive) observer else view.viewTreeObserver).removeOnGlobalLayoutListener(this)
        fragment.onUI { fragment.applyLayout(config) }
    }
}

/** Calls dismiss() when the view is swiped down. */
abstract class SwipeDownDismissListener(context: Context) : View.OnTouchListener {
    private val slop = ViewConfiguration.get(context).scaledTouchSlop * 4
    private var startY = 0f

    abstract fun dismiss()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.rawY
            MotionEvent.ACTION_UP -> if (event.rawY - startY > slop) dismiss()
        }
        return true
    }
}

/** Template JSON: background, qrCodeFrame (URL or "#RRGGBB"), scanner.scanButton.color, allowSwipeDownToDismiss. */
class EventPassTemplateLoader(private val fetcher: IJsonConfigFetcher) : IPTTemplateLoader<PTEventPassTemplate> {
    override suspend fun load(): PTEventPassTemplate {
        val json = Gson().fromJson(fetcher.fetch(), JsonObject::class.java)
        val scanner = json.getAsJsonObject("scanner")?.let { s ->
            PTScannerTemplate(s.getAsJsonObject("scanButton")?.let { PTButtonStyle(it.get("color")?.asString) })
        }
        return PTEventPassTemplate(
            PTImage.parse(json.get("background")?.asString) ?: PTImage.Color(0),
            PTImage.parse(json.get("qrCodeFrame")?.asString) ?: PTImage.Color(0),
            scanner,
            json.get("allowSwipeDownToDismiss")?.asBoolean ?: false
        )
    }
}
