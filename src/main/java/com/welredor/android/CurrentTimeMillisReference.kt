/*
 * Supplies current wall-clock milliseconds since the epoch on each call.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0

object CurrentTimeMillisReference : Function0<Long> {
    override fun invoke(): Long = System.currentTimeMillis()
}
