package org.meldevan

/**
 * Receives the store's state after each change.
 */
interface StoreSubscriber<State> {
    fun newState(state: State)
}
