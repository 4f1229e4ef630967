// Stand-in for the events-platform SDK's survey module (the SDK is not served): the survey's form and its answers
// through PTApi, the WorkManager job that sends the answers, and the survey preload, which has nothing to keep ahead.
package com.telrenia.module.surveymodule.survey.support

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.preload.PTPreload
import kotlinx.coroutines.runBlocking
import net.pelvevik.androidcolocator.surveydata.SurveyFormResult
import java.io.IOException

class SurveyApi(private val api: PTApi) {
    /** surveys/<module config id>/<survey id>: {"form": <PTForm>, "completedInfo": {"title", "message", "buttonText"}}. */
    suspend fun fetchSurveyForm(moduleConfigId: String, eventPlatformSurveyId: String): SurveyFormResult =
        Gson().fromJson(api.get("surveys/$moduleConfigId/$eventPlatformSurveyId"), SurveyFormResult::class.java)

    /** Posts {"eventId", "answers"} to surveys/<form id>/answers. */
    suspend fun submitAnswers(eventId: String?, surveyId: String, answers: String) {
        val body = JsonObject().apply {
            addProperty("eventId", eventId)
            add("answers", JsonParser.parseString(answers))
        }
        api.post("surveys/$surveyId/answers", body.toString())
    }
}

/** Sends the answers of its input data (EVENT_ID, SURVEY_ID, ANSWERS); tries again later when the server can't be reached. */
class PTSurveyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = try {
        runBlocking {
            SurveyApi(PTCore.core.getApiForEvent())
                .submitAnswers(inputData.getString("EVENT_ID"), inputData.getString("SURVEY_ID")!!, inputData.getString("ANSWERS")!!)
        }
        Result.success()
    } catch (e: IOException) {
        Result.retry()
    }
}

class PTSurveyPreload(private val surveyId: String, private val platformModuleId: String, private val fetcher: IJsonConfigFetcher?) : PTPreload {
    override suspend fun run() {}
}
