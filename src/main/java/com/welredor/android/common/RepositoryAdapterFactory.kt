package com.welredor.android.common

import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

/**
 * Makes typed views of the repository. A stored value that no longer parses is reported and
 * read as absent.
 */
class RepositoryAdapterFactory(
    private val repository: Repository,
    private val moshi: Moshi,
    private val errorLogger: ErrorLogger
) {
    fun <T> adapter(type: Type): RepositoryAdapter<T> = object : RepositoryAdapter<T> {
        private val jsonAdapter = moshi.adapter<T>(type)

        override fun get(key: String): T? = getRaw(key)?.let {
            try {
                jsonAdapter.fromJson(it)
            } catch (e: Exception) {
                errorLogger.reportError("Unable to read $key", e)
                null
            }
        }

        override fun getRaw(key: String): String? = repository[key]

        override fun store(key: String, value: T?) {
            repository[key] = value?.let { jsonAdapter.toJson(it) }
        }
    }
}
