// Stand-in for the events-platform SDK's template loader (the SDK is not served): parses the fetched JSON.
package com.telrenia.module.ptcore.api.templates

import com.google.gson.Gson
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

interface IPTTemplateLoader<T> {
    suspend fun load(): T
}

open class PTJsonTemplateLoader<T>(private val fetcher: IJsonConfigFetcher, private val type: Class<T>) : IPTTemplateLoader<T> {
    override suspend fun load(): T = Gson().fromJson(fetcher.fetch(), type)
}
