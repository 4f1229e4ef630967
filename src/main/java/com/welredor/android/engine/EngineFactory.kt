package com.welredor.android.engine

import com.squareup.moshi.Moshi
import com.welredor.android.common.Logger
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

/**
 * Creates the engine that runs the segmentation script.
 */
internal object EngineFactory {
    fun create(moshi: Moshi, errorLogger: ErrorLogger, logger: Logger, eventTracker: EngineEventTracker?): Engine =
        RhinoEngine(moshi, errorLogger, logger, eventTracker)
}
