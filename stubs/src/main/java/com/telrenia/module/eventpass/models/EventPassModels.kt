// Stand-in for the events-platform SDK's event-pass models (the SDK is not served).
package com.telrenia.module.eventpass.models

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.widget.ImageButton
import com.bumptech.glide.request.target.Target
import com.google.zxing.BarcodeFormat
import com.telrenia.module.ptcore.models.PTImage

class CodeSpec(val payload: String, val barcodeFormat: BarcodeFormat = BarcodeFormat.QR_CODE)

/** Either data or the error that stopped it. */
class DataWrapper<T> private constructor(val data: T?, val error: Throwable?) {
    constructor(data: T) : this(data, null)
    constructor(error: Throwable) : this(null, error)

    val isSuccessful: Boolean get() = error == null
}

/** An image and the size it is shown at; no size means its own. */
class ImgSpec(val img: PTImage, width: Int?, height: Int?) {
    val width: Int = width ?: Target.SIZE_ORIGINAL
    val height: Int = height ?: Target.SIZE_ORIGINAL
}

class PositionedBitmap(val bitmap: Bitmap, val rect: Rect)

class PTButtonStyle(val color: String?) {
    fun styleButton(button: ImageButton) {
        color?.let { button.setBackgroundColor(Color.parseColor(it)) }
    }
}

class PTScannerTemplate(val scanButton: PTButtonStyle?)

class PTEventPassTemplate(
    val background: PTImage,
    val qrCodeFrame: PTImage,
    val scannerTemplate: PTScannerTemplate?,
    val allowSwipeDownToDismiss: Boolean
) {
    fun hasScanner() = scannerTemplate != null
}

/** The kind of a scanned code. */
enum class CodeType { QR_CODE, BARCODE }
