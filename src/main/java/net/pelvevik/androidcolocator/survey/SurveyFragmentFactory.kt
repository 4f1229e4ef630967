package net.pelvevik.androidcolocator.survey

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.withParams

/**
 * Opens the survey of the query's surveyId, for deeplinks ending in "survey" that also carry a
 * platformModuleId.
 */
class SurveyFragmentFactory(private val templateFetcher: IJsonConfigFetcher?) :
    PTConfigFragmentFactory("survey", "surveyId", "platformModuleId") {

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        surveyFragment(PTCore.hub(), params.getValue("surveyId"), moduleId!!, templateFetcher)
}

/**
 * The survey form of the module config and the platform's survey, styled by the fetched template.
 */
fun surveyFragment(hub: PTHub, moduleConfigId: String, eventPlatformSurveyId: String, fetcher: IJsonConfigFetcher?): PTBaseFragment =
    SurveyFormFragment().withParams("CONFIG_ID" to moduleConfigId, "PLATFORM_SURVEY_ID" to eventPlatformSurveyId,
        "TEMPLATE_FETCHER" to fetcher)
