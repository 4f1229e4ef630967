package com.allevan.android.goevent.goframework.manager

/**
 * The Deezer SDK, which the Deezer step connects through; a build may leave it out.
 */
object Dependency {
    @JvmStatic
    fun isAvailable(): Boolean = try {
        Class.forName("com.deezer.sdk.network.connect.DeezerConnect")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
