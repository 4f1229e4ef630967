package net.pelvevik.androidcolocator.defaultcallback

import net.pelvevik.androidcolocator.random.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Uses the JDK's per-thread generator.
 */
internal class DefaultItemTouchCallback : RandomSourceBase() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
