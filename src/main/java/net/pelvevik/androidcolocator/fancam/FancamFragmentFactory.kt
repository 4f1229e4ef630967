package net.pelvevik.androidcolocator.fancam

import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

/**
 * Opens the fan-cam gallery, with the given overlays, for deeplinks ending in "fancam".
 */
class FancamFragmentFactory(private val overlayProvider: PTOverlayProvider,
                            private val templateFetcher: IJsonConfigFetcher?) : PTConfigFragmentFactory("fancam") {

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment =
        galleryFragment(PTCore.hub(), null, getFanCamCacheDir(PTCore.core.context), templateFetcher, overlayProvider)
}
