package com.welredor.android.common

/**
 * The SDK's key/value store of strings; a null value removes the key.
 */
interface Repository {
    operator fun get(key: String): String?

    operator fun set(key: String, value: String?)
}

/**
 * A typed view of a [Repository]: values are stored as JSON.
 */
interface RepositoryAdapter<T> {
    fun get(key: String): T?

    fun getRaw(key: String): String?

    fun store(key: String, value: T?)
}
