package org.meldevan

/**
 * Anything that actions can be dispatched to.
 */
interface DispatchingStoreType {
    fun dispatch(action: Action)
}
