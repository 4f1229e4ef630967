package com.allevan.android.goevent.root

import android.content.Context

/**
 * Tells whether the project's content is loaded, and tells its listeners when that changes.
 */
object ProjectLoadRegistry {

    interface ProjectListener {
        fun onProjectReady(context: Context)
        fun onProjectUnavailable(context: Context)
    }

    private val listeners = mutableListOf<ProjectListener>()

    var isLoaded = false
        private set

    fun addListener(listener: ProjectListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ProjectListener) {
        listeners.remove(listener)
    }

    fun setLoaded(context: Context, loaded: Boolean) {
        isLoaded = loaded
        listeners.toList().forEach {
            if (loaded) it.onProjectReady(context) else it.onProjectUnavailable(context)
        }
    }
}
