package com.allevan.android.goevent.modules.base.audio.player

import android.os.Bundle

/**
 * One player broadcast: the status (0 buffering, 1 playing, 2 stopped, 3 error), the broadcast
 * action, the source type of the track it is about, and the broadcast's extras.
 */
class PlayerState(
    private val status: Int,
    val action: String,
    private val sourceType: Int,
    private val extras: Bundle
) {
    fun status(): Int = status

    fun sourceType(): Int = sourceType

    fun extras(): Bundle = extras
}
