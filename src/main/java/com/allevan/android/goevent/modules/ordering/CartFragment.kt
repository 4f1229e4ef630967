/*
 * Shows the cart for an order passed in the arguments, lets the user pick a tip percentage, remove
 * items by swiping and confirm, then routes payment results to the confirmation screen. The order
 * arrives in onCreate and is later replaced by each new value of orderingState.order. Tip changes
 * go through setTipPercent, which writes the percent to the order and to the shared state and
 * rebinds the tip model. The confirm button appends a tip line item and pushes the order to the
 * ordering handler. The payment result comes back through onActivityResult, which submits the
 * token and sends success or error bundles through the CartCoordinator.
 */
package com.allevan.android.goevent.modules.ordering

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.ordering.model.Money
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.OrderItem
import com.allevan.android.goevent.modules.ordering.model.OrderingHandler
import com.allevan.android.goevent.modules.ordering.model.applyPercent
import com.allevan.android.goevent.modules.ordering.model.sum
import com.allevan.android.summerfest.R
import androidx.core.os.bundleOf
import net.pelvevik.androidcolocator.binding.CheckoutTipBinding
import net.pelvevik.androidcolocator.listdivider.ListDividerDecoration
import net.pelvevik.androidcolocator.listeners.CartItemListener
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.ordering.CartCoordinator
import net.pelvevik.androidcolocator.ordering.CartItemAdapter
import net.pelvevik.androidcolocator.orderviewdata.TipModel
import net.pelvevik.androidcolocator.swipe.SwipeActionCallback

/**
 * Receives the callbacks of the SwipeActionCallback attached in onCreateView through the
 * SwipeListener interface.
 */
class CartFragment : OrderingBaseFragment(), SwipeActionCallback.SwipeListener {

    /**
     * Binding for the inflated cart layout; it is set in onCreateView, so every method that
     * touches it needs the view to exist.
     */
    private lateinit var cartData: CheckoutTipBinding
    private val textManager = ConfigManager.getInstance(context)
    private lateinit var order: Order
    /**
     * Current tip as a fraction parsed from the config list, so "0.15" gives 0.15; it stays 0
     * until setTipPercent runs.
     */
    private var tipAmount: Float = 0f
    /**
     * Tip line that addTipItem last appended to the order, kept so a second confirm can remove the
     * old tip before adding a new one.
     */
    private lateinit var tipItem: OrderItem
    private lateinit var coordinator : CartCoordinator

    /**
     * Tapping a cart row opens that item for editing through the coordinator.
     */
    private val itemListener = object : CartItemListener {
        override fun onItemClick(orderItem: OrderItem) {
            coordinator.editItem(this@CartFragment, orderItem)
        }
    }

    /**
     * Removes any earlier tip line first, so the total is computed without the previous tip and
     * the order never holds two tip lines. If the total is null, nothing is added and the handler
     * is not updated.
     */
    private fun addTipItem() {
        if (::tipItem.isInitialized) {
            order.items().remove(tipItem)
        }
        val total = getTipTotal()

        total?.let {
            val tipString = textManager.getString(250061)
            val tip = it.amount.applyPercent(tipAmount)
            // The tip line has an empty id, no options and quantity 1, and is priced by
            // applyPercent on the items total with the current tipAmount.
            tipItem = OrderItem("", tipString, HashMap(), 1, tip)
            order.items().add(tipItem)
            context?.let { context ->
                Ordering.manager.getOrderingHandler(context)?.updateOrder(order, activity)
            }

        }
    }

    /**
     * Multiplies price by quantity for every item, skips items whose product is null, and returns
     * whatever the sum extension yields for that list, which may be null.
     */
    private fun getTipTotal(): Money? {
        return order.items().asSequence().mapNotNull {
            it.price().times(it.quantity())
        }.toList().sum()
    }

    /**
     * The callback builds the confirmation arguments. A response without an error puts the order
     * and response under ORDER_KEY and TRANSACTION_PAYLOAD_KEY, an error puts its string under
     * ERROR_KEY, and a null response with no error leaves the bundle empty. The order is saved
     * before navigating in every case.
     */
    private fun submitPayment(token: String?) {
        context?.let { c ->
            Ordering.manager.getOrderingHandler(c)?.submitPayment(order, token) { response ->
                val bundle = Bundle()
                val error = response?.errorType
                if (response != null && error == null) {
                    bundle.putParcelable("ORDER_KEY", order)
                    bundle.putParcelable("TRANSACTION_PAYLOAD_KEY", response)
                } else if (error != null) {
                    bundle.putString("ERROR_KEY", error.toString())
                }
                order.save(c)
                coordinator.showConfirmation(this@CartFragment, bundle)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        cartData = DataBindingUtil.inflate(
            inflater,
            R.layout.ordering_cart_layout,
            container,
            false
        )

        cartData.recyclerView.apply {
            adapter = cartAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(false)
            addItemDecoration(ListDividerDecoration(context))
        }

        // Reads order, which onCreate must have set from ORDER_KEY; without it, reading the
        // lateinit property throws.
        cartData.setTip(TipModel(order.items(), 0.0f))

        // Attaches swipe handling to the list; its callbacks arrive in onItemSwiped.
        val swipeHandler = SwipeActionCallback(0, 4, this)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(cartData.recyclerView)

        // The tip list is a comma-separated config string. Each entry must parse as a Float, and
        // subList needs at least four entries or it throws IndexOutOfBoundsException.
        val tips = textManager.getString(250060).split(",")

        val chosenTips = tips.subList(0, 4)

        cartData.confirmButton.setOnClickListener {
            addTipItem()
        }

        // Labels the first four radio buttons. An entry equal to 0 gets the custom-tip string; any
        // other entry shows its percent, so "0.15" becomes "15%".
        chosenTips.forEachIndexed { index, tip ->
            val decTip = tip.toFloat()
            val tipValue = cartData.tipRadioGroup.getChildAt(index)

            tipValue?.let { tv ->
                tv.visibility = View.VISIBLE
                val customValue = decTip == 0.0f
                if (customValue) {
                    (tv as RadioButton).text = textManager.getString(250062)
                } else {
                    (tv as RadioButton).text = "${(decTip * 100).toInt()}%"
                }
            }
        }

        val tipButtonList = listOf(
                cartData.option1Button,
                cartData.option2Button,
                cartData.option3Button,
                cartData.option4Button
        )

        // On each change, checked buttons get the white theme colour and unchecked ones the text
        // colour. The button whose id matches the checked id applies the tip entry at the same
        // index.
        cartData.tipRadioGroup.setOnCheckedChangeListener { _, id ->
            tipButtonList.forEachIndexed { index, radioButton ->
                val checked = radioButton?.isChecked
                if (checked == true) {
                    radioButton?.setTextColor(ThemeManager.getInstance(context).getColor("white"))
                } else if (checked == false) {
                    radioButton?.setTextColor(ThemeManager.getInstance(context).getColor("text"))
                }
                if (radioButton?.id == id) {
                    setTipPercent(chosenTips[index])
                    // Update the ordering state tip value
                    orderingState.tipAmount = chosenTips[index].toFloat()
                }
            }
        }

        // Defaults to the first tip entry. Checking the first button then fires the listener
        // above, so the button colours match the selection.
        setTipPercent(chosenTips.first())
        tipButtonList.first()?.let {
            cartData.tipRadioGroup.check(it.id)
        }

        updateToolbar()

        // The state view stays hidden until a successful payment switches it to loading in
        // onActivityResult.
        cartData.stateView.setState(StatefulView.STATE_CONTENT)
        cartData.stateView.isVisible = false

        // Each new order replaces the local one and rebinds the tip model; updateCart then
        // reapplies the current tipAmount and redraws the list.
        orderingState.order.observe(viewLifecycleOwner, Observer { updatedOrder ->
            updatedOrder?.let {
                order = it
                cartData.setTip(TipModel(updatedOrder.items(), 0.0f))
            }
            updateCart(updatedOrder)
        })

        return cartData.root
    }

    override fun onFragmentActive() {
        super.onFragmentActive()
        updateToolbar()
    }

    /**
     * Ignores a null order; otherwise it rebinds the tip model with the current tip and redraws
     * every row.
     */
    private fun updateCart(order: Order?) {
        if (order == null) {
            return
        }
        cartData.setTip(TipModel(order.items(), tipAmount))
        cartAdapter.notifyDataSetChanged()
    }

    /**
     * Hides the right menu button and puts a styled title in the centre of the bar.
     * setTextAppearance(int) exists only from API 23, so older devices use the Context overload.
     */
    private fun updateToolbar() {
        val rightButton = menuBar?.getRightMenuButton()
        rightButton?.visibility = View.INVISIBLE
        menuBar?.let { bar ->
            val textView = TextView(context)
            textView.text = ConfigManager.getInstance(textView.context).getString(250039)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAppearance(R.style.FontTextReading_Bold)
            } else {
                textView.setTextAppearance(textView.context, R.style.FontTextReading_Bold)
            }
            textView.setTextColor(ThemeManager.getInstance(textView.context).getColor("button_text"))
            bar.setCenterView(textView)
        }
    }

    /**
     * Parses the entry, stores it here and in the shared ordering state, sets it on the order and
     * refreshes the cart; a non-numeric entry throws NumberFormatException.
     */
    private fun setTipPercent(tip: String) {
        tipAmount = tip.toFloat()
        orderingState.tipAmount = tipAmount
        order.setTip(tipAmount)
        updateCart(order)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coordinator = CartCoordinator(navigator)
        arguments?.let {
            it.getParcelable<Order>("ORDER_KEY")?.let { el ->
                order = el
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    private val cartAdapter by lazy { CartItemAdapter(cartListener = itemListener) }

    /**
     * Acts only on cart item rows. It removes the swiped item from the order and from the shared
     * state, records an analytics event and clears the stored basket. When the cart becomes empty,
     * it leaves the screen through back navigation.
     */
    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is CartItemAdapter.CartItemViewHolder) {

            // The item is read before removal so that its name, id and quantity are still
            // available for the analytics event.
            val currentItem = order.items()[viewHolder.adapterPosition]
            order.items().removeAt(viewHolder.adapterPosition)
            orderingState.removeItem(currentItem)
            GOAnalyticsManager.from(viewHolder.itemView.context).track(
                ViewMetric.Ordering.removeFromCart(
                    currentItem.name(),
                    currentItem.id(),
                    null,
                    currentItem.quantity().toString(),
                    order.orderId()
                )
            )
            basketPersistence?.clear()
            cartAdapter.notifyItemRemoved(viewHolder.adapterPosition)
            if (order.items().isEmpty()) {
                activity?.apply {
                    onBackPressed()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared ordering manager whenever this fragment is destroyed.
        Ordering.manager.clear()
    }

    /**
     * Passes the payment activity result to the ordering handler. On success, the list, summary
     * and confirm button are hidden behind a loading state and the token is submitted. On failure,
     * the order is saved and the confirmation screen opens with a payment error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val handler: OrderingHandler? = context?.let { Ordering.manager.getOrderingHandler(it) }
        handler?.let { h ->
            h.handleActivityResult(data, object : ResultCallback<PaymentResult> {
                override fun onResult(result: PaymentResult) {
                    if (result.isSuccessful) {
                        cartData.stateView.setState(StatefulView.STATE_LOADING)
                        cartData.stateView.setLoadingText(ConfigManager.getInstance(context).getString(250069))
                        cartData.stateView.isVisible = true
                        cartData.recyclerView.isVisible = false
                        cartData.totalSummaryLayout.isVisible = false
                        cartData.confirmButton.isVisible = false
                        // A successful result with a null token leaves the loading state showing
                        // and submits nothing.
                        result.token?.let {
                            submitPayment(it)
                        }
                    } else {
                        context?.let {
                            order.save(it)
                        }
                        coordinator.showConfirmation(
                            this@CartFragment,
                            bundleOf(
                                "ERROR_KEY" to
                                        OrderingConfirmationFragment.ErrorType.Payment.toString()
                            )
                        )
                    }
                }
            })
        }
    }
}
