package net.pelvevik.androidcolocator.platform

import net.pelvevik.androidcolocator.random.ItemTouchCallback
import net.pelvevik.androidcolocator.random.ThreadLocalRandomSource

open class PlatformSupport {

    open fun defaultRandom(): ItemTouchCallback = ThreadLocalRandomSource()

    companion object {
        val instance = PlatformSupport()
    }
}
