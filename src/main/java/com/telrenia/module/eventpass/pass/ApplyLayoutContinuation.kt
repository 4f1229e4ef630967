/*
 * Hands the view model's load two image specs: template images paired with the current pixel sizes
 * of the layout root and the pass view.
 */
package com.telrenia.module.eventpass.pass

import android.widget.LinearLayout

import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PTEventPassTemplate

import com.allevan.android.summerfest.R

/**
 * Sizes read before the first layout are 0, and they are null when the fragment has no view.
 */
internal suspend fun PassFragment.applyLayout(config: PTEventPassTemplate) = viewModel.load(
    backgroundSpec = ImgSpec(
        config.background,
        view?.findViewById<LinearLayout>(R.id.layout)?.width,
        view?.findViewById<LinearLayout>(R.id.layout)?.height
    ),
    barcodeSpec = ImgSpec(
        config.qrCodeFrame,
        view?.findViewById<PTPassView>(R.id.eventpassView)?.width,
        view?.findViewById<PTPassView>(R.id.eventpassView)?.height
    )
)
