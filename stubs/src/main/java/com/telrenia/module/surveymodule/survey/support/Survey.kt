// Stand-in for the events-platform SDK's survey module (the SDK is not served): the survey form is not part of
// the stand-in, so there is nothing to preload.
package com.telrenia.module.surveymodule.survey.support

import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.preload.PTPreload
import com.telrenia.module.ptcore.withParams

class PTSurveyFragment : PTBaseFragment()

fun surveyFragment(hub: PTHub, surveyId: String, platformModuleId: String, fetcher: IJsonConfigFetcher?): PTBaseFragment =
    PTSurveyFragment().withParams("surveyId" to surveyId, "platformModuleId" to platformModuleId, "TEMPLATE_FETCHER" to fetcher)

class PTSurveyPreload(private val surveyId: String, private val platformModuleId: String, private val fetcher: IJsonConfigFetcher?) : PTPreload {
    override suspend fun run() {}
}
