/*
 * Kotlin extensions for a stateful view's loading state and text, image bitmaps and hiding the
 * soft keyboard.
 */
package net.pelvevik.androidcolocator.freeticket

import android.content.Context
import android.graphics.Bitmap
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.allevan.android.goevent.gcframework.widget.StatefulView

/**
 * Only two states are set here: loading while loading, empty otherwise.
 */
fun StatefulView.setLoadingState(isLoading: Boolean) {
    if (isLoading)
        state = StatefulView.STATE_LOADING
    else
        state = StatefulView.STATE_EMPTY
}

fun StatefulView.setLoadingText(loadingText: String) {
    setLoadingText(loadingText)
}

fun ImageView.setBitmap(bitmap: Bitmap?) = setImageBitmap(bitmap)

fun EditText.hideKeyboard(ignoreActivity: Boolean) {
    // The safe cast gives null if the service is missing or of another type, and then the hide
    // call is skipped.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}
