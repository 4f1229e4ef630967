/*
 * Backs RandomSourceBase with a per-thread Random, so each thread draws from its own generator.
 */
package net.pelvevik.androidcolocator.random

import java.util.Random

internal class ThreadLocalRandomSource : RandomSourceBase() {
    private val implStorage = RandomThreadLocal()
    public override fun getRandom() = implStorage.get() as Random
}
