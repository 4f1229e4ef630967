package net.pelvevik.androidcolocator.errorreporting

import io.reactivex.functions.Function

/**
 * Treats every connectivity state except NOT_CONNECTED as connected.
 */
internal object IsConnectedMapper : Function<com.welredor.android.network.a.a, Boolean> {
    override fun apply(state: com.welredor.android.network.a.a): Boolean {
        return state != com.welredor.android.network.a.a.NOT_CONNECTED
    }
}
