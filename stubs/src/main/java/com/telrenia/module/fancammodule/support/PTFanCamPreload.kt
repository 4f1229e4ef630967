// Stand-in for the events-platform SDK's fan-cam preload (the SDK is not served): loads the overlay previews and
// the template's images ahead.
package com.telrenia.module.fancammodule.support

import android.content.Context
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTFanCamPreload(private val overlayProvider: PTOverlayProvider, fetcher: IJsonConfigFetcher?) :
    PTTemplatePreload<PTFanCamStyle>(fetcher) {

    override suspend fun run() {
        overlayProvider.getOverlays()?.forEach { ml().preload(PTMedia(img = it.preview)) }
        super.run()
    }

    override suspend fun handleTemplate(spec: PTFanCamStyle?) {
        spec?.overlaysStyle?.let { style ->
            listOfNotNull(style.itemBg, style.header, style.bg).forEach { ml().preload(PTMedia(img = it)) }
        }
    }

    override fun getTemplateLoader(context: Context, fetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFanCamStyle> =
        PTFanCamStyleLoader(fetcher)
}
