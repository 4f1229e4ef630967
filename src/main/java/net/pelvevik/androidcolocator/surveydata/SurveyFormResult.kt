package net.pelvevik.androidcolocator.surveydata

import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.ptcheckin.models.PTText

/**
 * A survey's form, with the texts to show instead when the survey was already taken.
 */
class SurveyFormResult(val form: PTForm, val completedInfo: SurveyCompletedInfo?) {
    override fun toString() = "SurveyFormResult(form=${form.id}, completed=${completedInfo != null})"
}

class SurveyCompletedInfo(val title: PTText?, val message: PTText?, val buttonText: PTText)
