/*
 * Loads the check-in data for one module on behalf of PTCheckInFragment. The API call is combined
 * with the style template from the base view model, which gets its template loader from
 * CheckInTemplateLoader.
 */
package com.telrenia.module.ptcheckin

import android.content.Context
import com.telrenia.module.ptcheckin.api.CheckInApi
import com.telrenia.module.ptcheckin.api.CheckInTemplateLoader
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

class PTCheckInViewModel(
        private val moduleId: String
): PTBaseViewModel<PTCheckIn>() {
    private val api = CheckInApi(PTCore.core.context, PTCore.core.getApiForEvent())

    /**
     * Suspends on the API call with true and the current style template, so it must be called from
     * a coroutine.
     */
    suspend fun load(): PTCheckIn {
        return api.load(moduleId, true, getStyleTemplate())
    }

    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTCheckIn> = CheckInTemplateLoader(templateFetcher)
}
