/*
 * Declares a suspending key-value cache of booleans, ints, longs and strings, with a presence
 * check for a key and a reset for the whole cache.
 */
package com.telrenia.module.ptcore.cache

interface PTCacheProvider {

    suspend fun getBoolean(key: String): Boolean
    suspend fun getInt(key: String): Int
    suspend fun getLong(key: String): Long
    suspend fun getString(key: String): String

    suspend fun has(key: String): Boolean

    suspend fun storeBoolean(key: String, value: Boolean)
    suspend fun storeInt(key: String, value: Int)
    suspend fun storeLong(key: String, value: Long)
    suspend fun storeString(key: String, value: String)

    suspend fun reset()
}
