/*
 * Returns SdkCore itself, calling configure(5) on it again on every invocation.
 */
package com.welredor.android

import com.welredor.android.common.SdkCore
import net.pelvevik.androidcolocator.functions.Function0

object CoreInstanceFactory : Function0<SdkCore> {
    override fun invoke(): SdkCore = SdkCore.also {
        it.configure(5)
    }
}
