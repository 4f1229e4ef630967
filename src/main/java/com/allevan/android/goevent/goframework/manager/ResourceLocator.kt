package com.allevan.android.goevent.goframework.manager

import android.content.Context

/**
 * Finds the app's bundled drawables by name.
 */
class ResourceLocator private constructor(private val context: Context) {

    /** The drawable's resource id, or 0 when there is none of that name. */
    fun find(name: String?): Int {
        if (name.isNullOrBlank()) return 0
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    companion object {
        private var instance: ResourceLocator? = null

        @JvmStatic
        fun get(context: Context): ResourceLocator =
            instance ?: ResourceLocator(context.applicationContext).also { instance = it }
    }
}
