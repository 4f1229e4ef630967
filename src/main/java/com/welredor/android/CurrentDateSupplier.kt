/*
 * Supplies a new Date holding the current time on each call.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0
import java.util.Date

object CurrentDateSupplier : Function0<Date> {
    override fun invoke(): Date = Date()
}
