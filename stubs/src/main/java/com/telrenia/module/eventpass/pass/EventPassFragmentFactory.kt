// Stand-in for the events-platform SDK's event-pass deeplink factory (the SDK is not served): opens the pass for
// deeplinks ending in "eventpass".
package com.telrenia.module.eventpass.pass

import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.withParams

class EventPassFragmentFactory(private val fetcher: IJsonConfigFetcher?) : PTConfigFragmentFactory("eventpass") {
    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        PassFragment().withParams("TEMPLATE_FETCHER" to fetcher)
}
