// Stand-in for the events-platform SDK's event-pass preload (the SDK is not served): loads the template's images
// ahead.
package com.telrenia.module.eventpass.pass

import android.content.Context
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTEventPassPreload(fetcher: IJsonConfigFetcher?) : PTTemplatePreload<PTEventPassTemplate>(fetcher) {
    override suspend fun handleTemplate(spec: PTEventPassTemplate?) {
        spec?.background?.let { ml().preload(PTMedia(img = it)) }
        spec?.qrCodeFrame?.let { ml().preload(PTMedia(img = it)) }
    }

    override fun getTemplateLoader(context: Context, fetcher: IJsonConfigFetcher): IPTTemplateLoader<PTEventPassTemplate> =
        EventPassTemplateLoader(fetcher)
}
