/*
 * Supplies the event pass template loader and drives image loading through one repository. The
 * three LiveData properties read straight from the repository, and load asks it for the code spec,
 * then the background, then the frame.
 */
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData

import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel


class PassViewModel : PTBaseViewModel<PTEventPassTemplate>() {

    /**
     * Built once per view model from the core's context and media loader, and every property and
     * load goes through it.
     */
    private val repository: EventPassRepository = EventPassRepository(getCore().context, getCore().mediaLoader())

    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTEventPassTemplate> {
        return EventPassTemplateLoader(
            templateFetcher
        )
    }

    /**
     * Each read asks the repository again. The fragment reads each property once, when it
     * registers its observer.
     */
    val backgroundData: LiveData<DataWrapper<Drawable>>
        get() = repository.getBackgroundLiveData()

    val frameData: LiveData<DataWrapper<Bitmap>>
        get() = repository.getFrameLiveData()

    val barcodeData: LiveData<DataWrapper<PositionedBitmap>>
        get() = repository.getPositionedLiveData()

    /**
     * Order matters: the code spec is fetched first because loadFrame needs it; the background
     * loads before the barcode, and each suspends in turn, so one failure skips the later steps.
     */
    suspend fun load(backgroundSpec: ImgSpec, barcodeSpec: ImgSpec) {
        val codeSpec = repository.getCodeSpec()
        repository.loadBackground(backgroundSpec)
        // The frame spec is sized to the pass view, and the code spec from the first step is
        // passed along with it.
        repository.loadFrame(barcodeSpec, codeSpec)
    }
}
