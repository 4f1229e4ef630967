/*
 * Backs the cache interface with one private SharedPreferences file whose name is the namespace,
 * or a fixed name when only a context is given. Reads of absent keys return the default passed to
 * SharedPreferences. Every write and the reset call commit, so the data is stored before the
 * suspend function returns.
 */
package com.telrenia.module.ptcore.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Lint's apply-over-commit warning is silenced because each write calls commit, which blocks the
 * calling thread until the data is written.
 */
@SuppressLint("ApplySharedPref")
class SharedPrefsCacheProvider(context: Context,
                               val namespace: String) : PTCacheProvider {

    companion object {
        private const val NAMESPACE = "CACHE"
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(namespace, Context.MODE_PRIVATE)

    /**
     * All instances built with this constructor open the same preferences file, so they share
     * keys, and a reset on one clears the others.
     */
    constructor(context: Context) : this(context, NAMESPACE)

    override suspend fun getBoolean(key: String): Boolean {
        return preferences.getBoolean(key, false)
    }

    override suspend fun getInt(key: String): Int {
        return preferences.getInt(key, 0)
    }

    override suspend fun getLong(key: String): Long {
        return preferences.getLong(key, 0)
    }

    override suspend fun getString(key: String): String {
        return preferences.getString(key, "")!!
    }

    override suspend fun has(key: String): Boolean {
        return preferences.contains(key)
    }

    override suspend fun storeBoolean(key: String, value: Boolean) {
        // The Boolean returned by commit is discarded, so the caller cannot tell whether the write
        // succeeded.
        preferences.edit().putBoolean(key, value).commit()
    }

    override suspend fun storeInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).commit()
    }

    override suspend fun storeLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).commit()
    }

    override suspend fun storeString(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }

    override suspend fun reset() {
        preferences.edit().clear().commit()
    }
}
