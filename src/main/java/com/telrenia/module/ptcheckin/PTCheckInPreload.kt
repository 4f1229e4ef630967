/*
 * Warms the media cache for a check-in module before it is shown. The template loader supplies a
 * PTCheckIn spec, and handleTemplate preloads that spec's image and background. It then fetches
 * the module's check-in through CheckInApi and preloads its images as well.
 */
package com.telrenia.module.ptcheckin

import android.content.Context
import com.telrenia.module.ptcheckin.api.CheckInApi
import com.telrenia.module.ptcheckin.api.CheckInTemplateLoader
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTCheckInPreload(private val moduleId: String, fetcher: IJsonConfigFetcher?): PTTemplatePreload<PTCheckIn>(fetcher) {
    private val api = CheckInApi(PTCore.core.context, PTCore.core.getApiForEvent())
    override suspend fun handleTemplate(spec: PTCheckIn?) {
        spec?.aqImg?.let { ml().preload(it) }
        spec?.bg?.let { ml().preload(it) }

        // Unlike PTCheckInViewModel, this fetch passes false and no style template; if it throws,
        // the error leaves handleTemplate and these two preloads are skipped.
        api.load(moduleId, false, null).let { checkIn ->
            checkIn.aqImg?.let { ml().preload(it) }
            checkIn.bg?.let { ml().preload(it) }
        }
    }

    override fun getTemplateLoader(context: Context, fetcher: IJsonConfigFetcher): IPTTemplateLoader<PTCheckIn> {
        return CheckInTemplateLoader(fetcher)
    }

}
