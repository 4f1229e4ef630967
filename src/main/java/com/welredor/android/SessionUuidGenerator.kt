/*
 * Returns a new random version-4 UUID as a string on each call.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0
import java.util.UUID

/**
 * UUID Generator
 */
object SessionUuidGenerator : Function0<String> {

    override fun invoke(): String = UUID.randomUUID().toString()
}
