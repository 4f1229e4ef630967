// Stand-in for the events-platform SDK's cache factory (the SDK is not served): one preferences file per namespace.
package com.telrenia.module.ptcore.cache

import android.content.Context

class SharedPrefsCacheFactory(private val context: Context) {
    fun getCacheProvider(namespace: String): PTCacheProvider = SharedPrefsCacheProvider(context, namespace)
}
