package com.telrenia

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTInitCallback
import com.telrenia.module.ptcore.logging.verbose

/**
 * Logs the set-up the SDK was initialized with.
 */
class InitCallback : PTInitCallback {
    override fun onInitialized(core: PTCore) {
        verbose("SDK initialized for app ${core.appId}, brand ${core.brandId}, variant ${core.variant}")
    }
}
