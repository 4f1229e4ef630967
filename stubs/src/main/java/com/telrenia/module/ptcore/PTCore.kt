// Stand-in for the events-platform SDK's PTCore (the SDK is not served): keeps the set-up (with its cache) and hands
// out the API, media loader and deeplink handler; tells the init callback once it is set up.
package com.telrenia.module.ptcore

import android.content.Context
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.models.PTUser
import net.pelvevik.androidcolocator.cache.CacheConfig

class PTCore private constructor(
    val context: Context,
    val brandId: String?,
    val appId: String?,
    val variant: String?,
    private val api: PTApi,
    private val deviceIdProvider: PTDeviceIdProvider?,
    private val mediaLoader: PTMediaLoader,
    private val deeplinkHandler: PTDeeplinkHandler,
    private val eventId: String?,
    val cacheConfig: CacheConfig?,
    val cacheFactory: SharedPrefsCacheFactory?
) {
    /** The device id of the set-up; empty when none was given. */
    val idProvider: PTDeviceIdProvider = deviceIdProvider ?: object : PTDeviceIdProvider {
        override suspend fun getDeviceId(): String = ""
    }

    /** Holds the pass code once read; the app may fill it from its own cache. */
    var qrProvider: PTQrProvider? = PTQrProvider()

    fun getApiForEvent(): PTApi = api
    fun mediaLoader(): PTMediaLoader = mediaLoader
    fun deeplinkHandler(): PTDeeplinkHandler = deeplinkHandler
    fun getEventId(): String? = eventId

    /** The user is registered once the platform knows a pass for this device. */
    suspend fun getCurrentUser(): PTUser? = try {
        PTUser(api.getUserStatus(deviceIdProvider?.getDeviceId()))
    } catch (e: Exception) {
        null
    }

    companion object {
        lateinit var core: PTCore
            private set

        /** The API reads from engineUrl; a test may hand in its own api instead. */
        fun init(
            applicationContext: Context,
            brandId: String?,
            appId: String?,
            engineUrl: String,
            variant: String?,
            deviceIdProvider: PTDeviceIdProvider? = null,
            mediaLoader: PTMediaLoader,
            deeplinkHandler: PTDeeplinkHandler,
            eventId: String? = null,
            api: PTApi = PTApi(engineUrl),
            cacheConfig: CacheConfig? = null,
            cacheFactory: SharedPrefsCacheFactory? = null,
            initCallback: PTInitCallback? = null
        ) {
            core = PTCore(applicationContext.applicationContext, brandId, appId, variant, api, deviceIdProvider,
                mediaLoader, deeplinkHandler, eventId, cacheConfig, cacheFactory)
            initCallback?.onInitialized(core)
        }

        fun hub(): PTHub = PTHub(core.context)
    }
}

/** Keeps the pass code in memory. */
open class PTQrProvider {
    private var code: String? = null
    open suspend fun getQrCode(): String? = code
    fun setQrCode(code: String) { this.code = code }
}

/** Told when PTCore.init has set the SDK up. */
interface PTInitCallback {
    fun onInitialized(core: PTCore)
}
