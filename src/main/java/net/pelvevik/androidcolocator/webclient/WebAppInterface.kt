package net.pelvevik.androidcolocator.webclient

import android.webkit.JavascriptInterface
import com.telrenia.module.ptcore.api.PTApi
import net.pelvevik.androidcolocator.request.RequestInfo

/**
 * The page's side of the web view ("PTWebViewInterface"): what the page posts goes to onData.
 * JavaScript calls arrive on a background thread.
 */
class WebAppInterface(api: PTApi, private val onData: (RequestInfo) -> Unit) {

    @JavascriptInterface
    fun postMessage(data: String) {
        onData(RequestInfo(data))
    }
}
