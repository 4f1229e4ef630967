package com.allevan.android.goevent.modules.multiproject

import android.content.Context
import com.allevan.android.goevent.goframework.ota.OtaUpdater
import net.pelvevik.androidcolocator.common.StorageUtils

/**
 * A sub class implementation of OtaUpdater that keeps its resources and temporary images
 * in the main project's paths.
 */
class MultiProjectResourceOta(context: Context, checkUrl: String, fetchUrl: String, key: String) : OtaUpdater(context, checkUrl, fetchUrl, key) {
    /**
     * Resources go to the main project's path, so they are shared across project selections.
     */
    override fun getResourcePath(): String = StorageUtils.getDefaultProjectDir(mContext)

    /**
     * Temporary images also use the main project's path.
     */
    override fun getTempImagePath(): String = StorageUtils.getTempImagesPath(mContext)
}
