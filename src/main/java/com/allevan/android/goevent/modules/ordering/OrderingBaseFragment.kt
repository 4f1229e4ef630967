/*
 * Shared base for the ordering screens: during onCreate each subclass gets a basket persistence
 * built from the context, when one is present, plus the host activity's ordering navigator, next
 * to the ordering state and config objects.
 */
package com.allevan.android.goevent.modules.ordering

import android.os.Bundle
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import net.pelvevik.androidcolocator.ordering.OrderingNavigator

abstract class OrderingBaseFragment : GOBaseFragment() {

    protected val orderingState = Ordering.OrderingState
    protected val orderingConfig = Ordering.OrderingConfig

    protected var basketPersistence: Ordering.BasketPersistence? = null
    protected lateinit var navigator: OrderingNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let { basketPersistence = Ordering.BasketPersistence.from(it) }
        // The cast requires the host activity to be a MainMobileActivity.
        navigator = (activity as MainMobileActivity).orderingNavigator
    }
}
