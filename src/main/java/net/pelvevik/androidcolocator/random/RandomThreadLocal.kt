/*
 * Gives each thread its own java.util.Random, created on its first get().
 */
package net.pelvevik.androidcolocator.random

import java.util.Random

internal class RandomThreadLocal : ThreadLocal<Random?>() {
    override fun initialValue() = Random()
}
