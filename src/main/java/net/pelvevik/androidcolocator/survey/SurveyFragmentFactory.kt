package net.pelvevik.androidcolocator.survey

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.surveymodule.survey.support.surveyFragment

/**
 * Opens the survey of the query's surveyId, for deeplinks ending in "survey" that also carry a
 * platformModuleId.
 */
class SurveyFragmentFactory(private val templateFetcher: IJsonConfigFetcher?) :
    PTConfigFragmentFactory("survey", "surveyId", "platformModuleId") {

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        surveyFragment(PTCore.hub(), params.getValue("surveyId"), moduleId!!, templateFetcher)
}
