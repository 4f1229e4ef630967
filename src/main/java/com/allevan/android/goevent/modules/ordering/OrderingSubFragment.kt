/*
 * Base for ordering screens that share a cart footer. It inflates the footer layout as the root
 * view, lets subclasses place their own content into its container, and keeps the footer in step
 * with orderingState.order. Tapping the cart bar sends the current order to the cart screen
 * through a FooterCoordinator created in onCreate, so onCreate must run before openCheckout.
 */
package com.allevan.android.goevent.modules.ordering

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OrderFooterLayoutBinding
import net.pelvevik.androidcolocator.ordering.FooterCoordinator

abstract class OrderingSubFragment : OrderingBaseFragment() {
    private lateinit var coordinator: FooterCoordinator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coordinator = FooterCoordinator(navigator)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the returned root is attached by the fragment framework.
        val footer: OrderFooterLayoutBinding = DataBindingUtil.inflate(
                inflater,
                R.layout.ordering_order_footer_layout,
                null,
                false
        )
        return footer.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.apply {
            val cartView = findViewById<ConstraintLayout>(R.id.view_cart_layout)
            cartView?.setOnClickListener {
                openCheckout()
            }
            val viewCart = findViewById<AppCompatTextView>(R.id.view_cart_textview)
            viewCart?.text = ConfigManager.getInstance(this@OrderingSubFragment.context).getString(250016)
        }

        // Fills the footer from the current value at once; the observer below then repeats this
        // for every later order.
        updateFooter(orderingState.order.value)

        orderingState.order.observe(viewLifecycleOwner, Observer<Order?> { updatedOrder ->
            updateFooter(updatedOrder)
        })
    }


    /**
     * Shows the cart bar only when the order has at least one item, and fills in the item count
     * and the formatted total.
     */
    private fun updateFooter(order: Order?) {
        view?.apply {
            val cartView = findViewById<ConstraintLayout>(R.id.view_cart_layout)

            cartView?.isVisible = order?.items()?.isNotEmpty() == true

            val total = findViewById<AppCompatTextView>(R.id.item_quantity_textview)
            total?.text = order?.itemCount().toString()

            val price = findViewById<AppCompatTextView>(R.id.cart_price_textview)
            price?.text = order?.total()?.format()
        }
    }

    /**
     * Does nothing while the shared order is null; subclasses may override it to change what
     * checkout opens.
     */
    open fun openCheckout() {
        orderingState.order.value?.let { order ->
            coordinator.showCart(
                    this,
                    order
            )
        }
    }

    /**
     * Replaces whatever the container holds with the given view. Before the view exists, view is
     * null and the call has no effect, so call it from onViewCreated or later.
     */
    fun setContentView(contentView: View) {
        view?.apply {
            val container = findViewById<FrameLayout>(R.id.ordering_fragment_container)
            container?.apply {
                removeAllViews()
                addView(contentView)
            }
        }
    }
}
