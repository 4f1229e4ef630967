/*
 * Contract for locating a rectangle in a bitmap; null means none was found.
 */
package net.pelvevik.androidcolocator.detection

import android.graphics.Bitmap
import android.graphics.Rect

interface RectDetector {
    fun detect(bitmap: Bitmap): Rect?
}
