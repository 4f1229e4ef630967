package net.pelvevik.androidcolocator.cache

import com.telrenia.module.ptcore.cache.PTCacheProvider

/**
 * The cache the events-platform SDK keeps its data in, handed to PTCore.init.
 */
class CacheConfig(val cacheProvider: PTCacheProvider)
