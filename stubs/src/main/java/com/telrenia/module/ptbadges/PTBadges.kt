// Stand-in for the events-platform SDK's badges module (the SDK is not served): the badges screen itself is not
// part of the stand-in, so there is nothing to preload; its deeplink factory opens that screen.
package com.telrenia.module.ptbadges

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.preload.PTPreload
import com.telrenia.module.ptcore.withParams

class PTBadgesFragment : PTBaseFragment()

fun PTHub.badgeFragment(badgeId: String, configFetcher: IJsonConfigFetcher?): PTBaseFragment =
    PTBadgesFragment().withParams("badgeId" to badgeId, "TEMPLATE_FETCHER" to configFetcher)

/** Opens the badge of the query's badgeId, for deeplinks ending in "badge". */
class PTBadgesFactory : PTConfigFragmentFactory("badge", "badgeId") {
    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        PTCore.hub().badgeFragment(params.getValue("badgeId"), null)
}

class PTBadgesPreload(private val badgeId: String, private val configFetcher: IJsonConfigFetcher? = null) : PTPreload {
    override suspend fun run() {}
}
