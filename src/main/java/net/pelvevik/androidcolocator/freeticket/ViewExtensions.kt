package net.pelvevik.androidcolocator.freeticket

import android.content.Context
import android.graphics.Bitmap
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.allevan.android.goevent.gcframework.widget.StatefulView

/**
 * Only two state values are set here: 669 while loading, 667 otherwise.
 */
fun StatefulView.setLoadingState(isLoading: Boolean) {
    if (isLoading)
        state = 669
    else
        state = 667
}

fun StatefulView.setLoadingText(loadingText: String) {
    setLoadingText(loadingText)
}

fun ImageView.setBitmap(bitmap: Bitmap?) = setImageBitmap(bitmap)

fun EditText.hideKeyboard(ignoreActivity: Boolean) {
    // The safe cast and safe call make this do nothing when no InputMethodManager is returned.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}
