// Stand-in for the events-platform SDK's repository base (the SDK is not served).
package com.telrenia.module.ptcore.api.repositories

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi

abstract class PTRepository(protected val api: PTApi) {

    /** The pass code: the one in memory, else the platform's, which is then kept. */
    protected suspend fun qr(): String =
        PTCore.core.qrProvider?.getQrCode() ?: api.getPassCode().also { PTCore.core.qrProvider?.setQrCode(it) }
}
