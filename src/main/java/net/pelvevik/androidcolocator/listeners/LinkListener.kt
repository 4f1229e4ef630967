package net.pelvevik.androidcolocator.listeners

import android.content.Intent

/** A link row whose link may also come as a ready intent (streaming apps, players). */
interface LinkListener : LinkClickListener {
    fun onIntentCreated(intent: Intent)
}
