package com.welredor.android.common

/**
 * The SDK's one shared core. configure sets the level it runs at; CoreInstanceFactory gives 5.
 */
object SdkCore {
    @Volatile
    private var level = 0

    fun configure(level: Int) {
        this.level = level
    }
}
