package net.pelvevik.androidcolocator.eventpass

import com.telrenia.module.eventpass.pass.PassFragment
import com.telrenia.module.eventpass.scanner.ScannerFragment
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.withParams

/**
 * The event pass, styled by the fetched template, or the code scanner when showScanner is set.
 */
fun eventPassFragment(hub: PTHub, templateFetcher: IJsonConfigFetcher?, showScanner: Boolean): PTBaseFragment {
    val fragment = if (showScanner) ScannerFragment() else PassFragment()
    return fragment.withParams("TEMPLATE_FETCHER" to templateFetcher)
}
