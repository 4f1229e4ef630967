package org.meldevan

import net.pelvevik.androidcolocator.functions.Function1

/**
 * Subscriber that forwards each new state to a block.
 */

class BlockSubscriber<S>(
    private val block: Function1<S, Unit>
) : StoreSubscriber<S> {
    override fun newState(state: S) {
        // Every state passed to newState reaches the block unchanged.
        block.invoke(state)
    }
}
