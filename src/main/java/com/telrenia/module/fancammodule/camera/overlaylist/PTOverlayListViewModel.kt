/*
 * Pairs a fan-cam style template, obtained through the base view model, with the overlays from the
 * injected provider, and gives the base class a style loader.
 */
package com.telrenia.module.fancammodule.camera.overlaylist

import android.content.Context

import com.telrenia.module.fancammodule.support.PTFanCamStyleLoader
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTFanCamStyle
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

internal class PTOverlayListViewModel(
    private val overlayProvider: PTOverlayProvider
) : PTBaseViewModel<PTFanCamStyle>() {

    suspend fun getStyleWithOverlays(): Pair<PTFanCamStyle?, List<PTOverlay>> {
        val style = getStyleTemplate()
        // A null overlay list throws IllegalArgumentException here, while a null style still
        // reaches the caller inside the pair.
        val overlays = requireNotNull(overlayProvider.getOverlays())
        return style to overlays
    }

    /**
     * The context is unused; only the fetcher goes to the loader.
     */
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFanCamStyle> {
        return PTFanCamStyleLoader(templateFetcher)
    }
}
