/*
 * Loads a survey form for one config id and one platform survey id, and queues submitted answers
 * for background upload. loadSurveyForm fetches inside viewModelScope and posts either Data or
 * Error into the LiveData that getSurveyResults exposes; nothing here ever posts Loading.
 * submitSurvey packs the event id, survey id and answers into WorkManager input for PTSurveyWorker
 * and requires a connected network. makeTemplateLoader gives the base class a FormTemplateLoader
 * over the supplied fetcher.
 */
package net.pelvevik.androidcolocator.survey

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.telrenia.module.formmodule.form.FormTemplateLoader
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.models.PTResult
import com.telrenia.module.surveymodule.survey.support.PTSurveyWorker
import com.telrenia.module.surveymodule.survey.support.SurveyApi
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.surveydata.SurveyFormResult

class SurveyViewModel(
    private val moduleConfigId: String, private val eventPlatformSurveyId: String
) : PTBaseViewModel<PTFormStyle>() {

    private val surveyApi: SurveyApi = SurveyApi(getApi())

    /**
     * Created lazily on first access, whether that comes from getSurveyResults or loadSurveyForm.
     */
    private val surveyForm: MutableLiveData<PTResult<SurveyFormResult>> by lazy {
        MutableLiveData<PTResult<SurveyFormResult>>()
    }

    fun getSurveyResults(): LiveData<PTResult<SurveyFormResult>> {
        return surveyForm
    }

    fun loadSurveyForm() {
        // postValue allows the value to be set from any thread. Each call posts exactly one
        // result, and any thrown error becomes PTResult.Error instead of propagating.
        viewModelScope.launch {
            surveyForm.postValue(
                try {
                    val form = surveyApi.fetchSurveyForm(moduleConfigId, eventPlatformSurveyId)

                    PTResult.Data(form)
                } catch (t: Throwable) {
                    PTResult.Error(t)
                })
        }
    }

    fun submitSurvey(survey: PTForm) {
        val constraints: Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()


        // The worker receives these three keys as its input.
        val surveyWorkData: Data = Data.Builder().putAll(
            mapOf(
                "EVENT_ID" to getApi().getPlatformEventId(),
                "SURVEY_ID" to survey.id,
                "ANSWERS" to survey.answers,
            )
        ).build()

        // The connected-network constraint makes WorkManager hold the request until the device is
        // online.
        val submitRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(PTSurveyWorker::class.java).setInputData(surveyWorkData)
                .setConstraints(constraints).build()

        // Uses PTCore's context rather than the fragment's, so the queued work does not depend on
        // the screen staying open.
        WorkManager.getInstance(PTCore.core.context).enqueue(submitRequest)
    }

    override fun makeTemplateLoader(
        context: Context, templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTFormStyle> = FormTemplateLoader(templateFetcher)
}
