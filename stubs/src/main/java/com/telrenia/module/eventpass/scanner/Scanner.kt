// Stand-in for the events-platform SDK's code scanner screen and its deeplink factory (the SDK is not served): the
// camera scanner is not part of the stand-in.
package com.telrenia.module.eventpass.scanner

import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.withParams

class ScannerFragment : PTBaseFragment()

/** Opens the scanner for deeplinks ending in "scanner". */
class ScannerFragmentFactory(private val fetcher: IJsonConfigFetcher?) : PTConfigFragmentFactory("scanner") {
    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        ScannerFragment().withParams("TEMPLATE_FETCHER" to fetcher)
}
