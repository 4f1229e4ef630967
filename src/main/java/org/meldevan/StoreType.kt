/*
 * Declares a store contract whose dispatch variants differ in what they accept. There is an action
 * handled through dispatchFunction, an action creator given the current state and store that
 * returns an action, and an async creator that is handed a callback through which it passes action
 * creators later.
 */
package org.meldevan

import net.pelvevik.androidcolocator.functions.Function1
import net.pelvevik.androidcolocator.functions.Function2
import net.pelvevik.androidcolocator.functions.Function3

/**
 * Store holding the whole state; it dispatches actions and lets
 * subscribers subscribe and unsubscribe.
 */

interface StoreType<State : StateType> : DispatchingStoreType {

    val state: State

    fun <S : StoreSubscriber<State>> subscribe(subscriber: S)

    /**
     * The transform maps the store's subscription to one of SelectedState, so the subscriber
     * receives only that selected state.
     */
    fun <SelectedState, S : StoreSubscriber<SelectedState>>
            subscribe(subscriber: S, transform: Function1<Subscription<State>, Subscription<SelectedState>>)

    fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>)

    /**
     * Declared var, so the function that handles each action can be replaced.
     */
    var dispatchFunction: Function1<@kotlin.ParameterName(name = "action") Action, Unit>

    fun dispatch(actionCreator: Function2<@kotlin.ParameterName(name = "state") State, @kotlin.ParameterName(name = "store") StoreType<State>, out Action>)

    fun dispatch(asyncActionCreator: Function3<@kotlin.ParameterName(name = "state") State, @kotlin.ParameterName(name = "store") StoreType<State>, @kotlin.ParameterName(name = "actionCreatorCallback") Function1<@kotlin.ParameterName(name = "actionCreator") Function2<@kotlin.ParameterName(name = "state") State, @kotlin.ParameterName(name = "store") StoreType<State>, out Action>, Unit>, Unit>)

    /**
     * Same as the async form above, plus a callback that takes a State named newState.
     */
    fun dispatch(asyncActionCreator: Function3<@kotlin.ParameterName(name = "state") State, @kotlin.ParameterName(name = "store") StoreType<State>, @kotlin.ParameterName(name = "actionCreatorCallback") Function1<@kotlin.ParameterName(name = "actionCreator") Function2<@kotlin.ParameterName(name = "state") State, @kotlin.ParameterName(name = "store") StoreType<State>, out Action>, Unit>, Unit>, callback: Function1<@kotlin.ParameterName(name = "newState") State, Unit>)

}
