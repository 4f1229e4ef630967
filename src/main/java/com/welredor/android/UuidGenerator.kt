/*
 * Internal to the module; returns a fresh random UUID string per call.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0
import java.util.UUID

internal object UuidGenerator : Function0<String> {
    override fun invoke(): String = UUID.randomUUID().toString()
}
