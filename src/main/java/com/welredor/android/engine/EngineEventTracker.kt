package com.welredor.android.engine

/**
 * Sees every call the SDK makes into the script, with its JSON arguments.
 */
interface EngineEventTracker {
    fun onEvent(name: String, properties: Map<String, String>)
}
