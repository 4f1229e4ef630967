/*
 * Contract for loading images with optional placeholder, error and transform, showing media in a
 * PTMediaView, and suspending media preload.
 */
package com.telrenia.module.ptcore.media

import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia

interface PTMediaLoader {
    /**
     * Early return, doesn't block
     */
    fun load(image: PTImage, target: PTMediaTarget,
             placeholder: PTImage.Local? = null, error: PTImage.Local? = null,
             transform: PTMediaTransformation? = null) : IResType

    fun load(media: PTMedia, target: PTMediaView)

    suspend fun preload(media: PTMedia)
}
