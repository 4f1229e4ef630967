package org.meldevan

import net.pelvevik.androidcolocator.functions.Function1

/**
 * One subscriber's view of the state; select narrows it to a part of the state.
 */
class Subscription<State> {

    private var observer: ((State) -> Unit)? = null

    fun <Substate> select(selector: Function1<State, Substate>): Subscription<Substate> {
        val selected = Subscription<Substate>()
        observer = { state -> selected.newValue(selector.invoke(state)) }
        return selected
    }

    internal fun observe(block: (State) -> Unit) {
        observer = block
    }

    internal fun newValue(state: State) {
        observer?.invoke(state)
    }
}
