// Stand-in for the events-platform SDK's scan-to-win module (the SDK is not served): its screens are not part of
// the stand-in, so there is nothing to preload.
package com.telrenia.module.scantowin

import android.net.Uri
import android.os.Bundle
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.preload.PTPreload

/** Told of a scanned code: a deeplink to open (true when handled), or a code that was refused. */
interface ScanToWinListener {
    fun onDeeplink(deeplink: Uri, bundle: Bundle?): Boolean
    fun showErrorDialog(payload: String, codeType: CodeType)
}

class PTScanToWinPreload(private val fetcher: IJsonConfigFetcher?) : PTPreload {
    override suspend fun run() {}
}
