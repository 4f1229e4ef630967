package net.pelvevik.androidcolocator.factory

import net.pelvevik.androidcolocator.defaultcallback.DefaultItemTouchCallback
import net.pelvevik.androidcolocator.platform.PlatformSupport
import net.pelvevik.androidcolocator.random.ItemTouchCallback

/**
 * Only overrides the default random source and is open, so subclasses can replace other parts.
 */
@Suppress("unused")
open class DefaultFactory : PlatformSupport() {

    override fun defaultRandom(): ItemTouchCallback = DefaultItemTouchCallback()

}
