// Stand-in for the events-platform SDK's scan-to-win module (the SDK is not served): its screens are not part of
// the stand-in, so there is nothing to preload and no deeplink to open.
package com.telrenia.module.scantowin

import android.net.Uri
import android.os.Bundle
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.preload.PTPreload

/** Told of a scanned code: a deeplink to open (true when handled), or a code that was refused. */
interface ScanToWinListener {
    fun onDeeplink(deeplink: Uri, bundle: Bundle?): Boolean
    fun showErrorDialog(payload: String, codeType: CodeType)
}

/** Its screens are not part of the stand-in, so it takes no deeplink. */
class ScanToWinFragmentFactory(private val fetcher: IJsonConfigFetcher?) : PTConfigFragmentFactory("scantowin") {
    override fun canHandle(deeplink: Uri): Boolean = false

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        throw UnsupportedOperationException("Scan-to-win is not part of the stand-in")
}

class PTScanToWinPreload(private val fetcher: IJsonConfigFetcher?) : PTPreload {
    override suspend fun run() {}
}
