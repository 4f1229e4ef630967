/*
 * Yields 1 to 100 uniformly: nextInt(100) gives 0 to 99, then one is added.
 */
package com.welredor.android

import net.pelvevik.androidcolocator.functions.Function0
import kotlin.random.Random

object RandomPercentSupplier : Function0<Int> {
    override fun invoke(): Int = Random.Default.nextInt(100) + 1
}
