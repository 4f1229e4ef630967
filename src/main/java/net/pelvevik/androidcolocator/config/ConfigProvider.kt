package net.pelvevik.androidcolocator.config

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Observable

/**
 * The latest SDK configuration, and each new one as it comes.
 */
interface ConfigProvider {
    fun configuration(): Observable<SdkConfiguration>
}
