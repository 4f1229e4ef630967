// Stand-in for the events-platform SDK's overlay selection listener (the SDK is not served).
package com.telrenia.module.fancammodule.camera.overlaylist

import com.telrenia.module.fancammodule.types.PTOverlay

/** True when the selection was consumed. */
interface OverlaySelectionListener {
    fun onOverlaySelected(overlay: PTOverlay): Boolean
}
