/*
 * Base view model that turns a template fetcher into a style template loader and gives subclasses
 * access to core services. The activity assigns templateFetcher, whose setter asks the subclass
 * for a loader, and getStyleTemplate then loads through that loader.
 */
package com.telrenia.module.ptcore.base

import android.content.Context
import androidx.lifecycle.ViewModel
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.media.PTMediaLoader

abstract class PTBaseViewModel<StyleTemplate> : ViewModel() {
     internal var templateLoader: IPTTemplateLoader<StyleTemplate>? = null
     var templateFetcher: IJsonConfigFetcher? = null
         /**
          * A non-null fetcher gets a new loader from makeTemplateLoader before the field is
          * stored. Assigning null clears the loader.
          */
         internal set(value) {
             templateLoader = value?.let { makeTemplateLoader(context(), value) }
             field = value
     }

    protected fun context() : Context = core.context

    protected abstract fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher) : IPTTemplateLoader<StyleTemplate>

    protected fun getApi(): PTApi {
        return core.getApiForEvent()
    }

    protected fun getCore(): PTCore {
        return core
    }

    suspend fun getStyleTemplate() : StyleTemplate? {
        // Returns null if no fetcher has been assigned or the fetcher was cleared.
        val loader = templateLoader ?: return null
        return loader.load()
    }

    protected fun ml() : PTMediaLoader = core.mediaLoader()

    private val core: PTCore = PTCore.core
}
