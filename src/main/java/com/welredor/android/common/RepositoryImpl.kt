package com.welredor.android.common

import android.content.Context

/**
 * Keeps the repository in the shared preferences file of the given name.
 */
class RepositoryImpl(name: String, context: Context) : Repository {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun set(key: String, value: String?) {
        preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
