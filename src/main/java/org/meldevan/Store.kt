package org.meldevan

import net.pelvevik.androidcolocator.functions.Function1
import net.pelvevik.androidcolocator.functions.Function2
import net.pelvevik.androidcolocator.functions.Function3

/**
 * Store that runs each dispatched action through its reducer and hands the new state to its
 * subscribers, a new subscriber getting the current state at once.
 */
class Store<State : StateType>(
    private val reducer: Function2<Action, State, State>,
    initialState: State
) : StoreType<State> {

    private val subscriptions = LinkedHashMap<StoreSubscriber<*>, Subscription<State>>()

    override var state: State = initialState
        private set

    override var dispatchFunction: Function1<Action, Unit> = object : Function1<Action, Unit> {
        override fun invoke(p1: Action) {
            state = reducer.invoke(p1, state)
            subscriptions.values.toList().forEach { it.newValue(state) }
        }
    }

    override fun dispatch(action: Action) {
        dispatchFunction.invoke(action)
    }

    override fun <S : StoreSubscriber<State>> subscribe(subscriber: S) {
        val subscription = Subscription<State>()
        subscription.observe { subscriber.newState(it) }
        subscriptions[subscriber] = subscription
        subscription.newValue(state)
    }

    override fun <SelectedState, S : StoreSubscriber<SelectedState>> subscribe(
        subscriber: S,
        transform: Function1<Subscription<State>, Subscription<SelectedState>>
    ) {
        val subscription = Subscription<State>()
        transform.invoke(subscription).observe { subscriber.newState(it) }
        subscriptions[subscriber] = subscription
        subscription.newValue(state)
    }

    override fun <SelectedState> unsubscribe(subscriber: StoreSubscriber<SelectedState>) {
        subscriptions.remove(subscriber)
    }

    override fun dispatch(actionCreator: Function2<State, StoreType<State>, out Action>) {
        dispatch(actionCreator.invoke(state, this))
    }

    override fun dispatch(asyncActionCreator: Function3<State, StoreType<State>, Function1<Function2<State, StoreType<State>, out Action>, Unit>, Unit>) {
        dispatch(asyncActionCreator, object : Function1<State, Unit> {
            override fun invoke(p1: State) {}
        })
    }

    override fun dispatch(
        asyncActionCreator: Function3<State, StoreType<State>, Function1<Function2<State, StoreType<State>, out Action>, Unit>, Unit>,
        callback: Function1<State, Unit>
    ) {
        asyncActionCreator.invoke(state, this, object : Function1<Function2<State, StoreType<State>, out Action>, Unit> {
            override fun invoke(p1: Function2<State, StoreType<State>, out Action>) {
                dispatch(p1)
                callback.invoke(state)
            }
        })
    }
}
