package net.pelvevik.androidcolocator.factory

import net.pelvevik.androidcolocator.basefactory.BaseFactory
import net.pelvevik.androidcolocator.callback.ItemTouchCallback
import net.pelvevik.androidcolocator.defaultcallback.DefaultItemTouchCallback

/**
 * Only overrides the touch callback and is open, so subclasses can replace other parts.
 */
@Suppress("unused")
open class DefaultFactory : BaseFactory() {

    override fun createItemTouchCallback(): ItemTouchCallback = DefaultItemTouchCallback()

}
