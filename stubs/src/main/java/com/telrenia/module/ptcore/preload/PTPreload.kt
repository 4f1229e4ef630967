// Stand-in for the events-platform SDK's preloads (the SDK is not served).
package com.telrenia.module.ptcore.preload

import android.content.Context
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.media.PTMediaLoader

interface PTPreload {
    suspend fun run()
}

/** Loads the module's template, when there is one, and hands it on. */
abstract class PTTemplatePreload<T>(private val fetcher: IJsonConfigFetcher?) : PTPreload {
    override suspend fun run() {
        handleTemplate(fetcher?.let { getTemplateLoader(PTCore.core.context, it).load() })
    }

    protected fun ml(): PTMediaLoader = PTCore.core.mediaLoader()

    abstract suspend fun handleTemplate(spec: T?)
    abstract fun getTemplateLoader(context: Context, fetcher: IJsonConfigFetcher): IPTTemplateLoader<T>
}
