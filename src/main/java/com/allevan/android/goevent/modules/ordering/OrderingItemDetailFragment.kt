/*
 * Shows one vendor item so the user can pick variation choices and a quantity, see a live price,
 * and add the item to the basket or edit or remove a line already in it. onCreate fills vendor,
 * vendorItem, order and, in edit mode, selectedOrderItem from the arguments and shared ordering
 * state, before super.onCreate and before onCreateView reads those lateinit fields. onCreateView
 * builds one selector per variation plus a counter, and every change in them calls updatePrice,
 * which stores the unit price in currentPrice. The add and update paths read currentPrice and the
 * selections, change orderingState, save basketPersistence, and go back.
 */
package com.allevan.android.goevent.modules.ordering

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.ordering.model.ItemVariation
import com.allevan.android.goevent.modules.ordering.model.Money
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.OrderItem
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem
import com.allevan.android.goevent.modules.ordering.view.CounterView
import com.allevan.android.goevent.modules.ordering.view.VariationSelectorView

import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.binding.OrderingItemDetailBinding
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.orderviewdata.VendorItemViewModel

class OrderingItemDetailFragment : OrderingBaseFragment() {
    /**
     * Set only in onCreate from the arguments, or from config in edit mode; reading them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var vendor: Vendor
    private lateinit var vendorItem: VendorItem
    /**
     * Snapshot of orderingState's order taken in onCreate; it stays uninitialized when there is no
     * order, and the edit path reads it.
     */
    private lateinit var order: Order
    private lateinit var counterView: CounterView
    private lateinit var currentPriceTextView: TextView
    private var selectedOrderItem: OrderItem? = null
    /**
     * Unit price including extras, not multiplied by quantity; it stays null until updatePrice
     * runs with a non-null item price, and while null both add and update return without doing
     * anything.
     */
    private var currentPrice: Money? = null
    private var isEditingOrderItem = false
    /**
     * Filled in creation order, required variations before optional ones; getSelectedChoices,
     * getExtraPrice and restoreSelection all walk this list.
     */
    private val variationViews = arrayListOf<VariationSelectorView>()

    private fun addVariationViews(itemVariation: List<ItemVariation>, container: LinearLayout) {
        itemVariation.forEach { variation ->
            val variationSelector = VariationSelectorView(variation, container.context)
            variationViews.add(variationSelector)
            // Every toggle recomputes the price, so the total shown tracks the selection
            // immediately.
            variationSelector.onChange = { updatePrice() }
            container.addView(variationSelector)
        }
    }

    private fun addToBasket() {
        // The item is built from the counter and selections as they are at the moment of the
        // click.
        val unitPriceWithExtras = currentPrice ?: return
        // Nor is anything added while a required variation has no choice.
        if (variationViews.any { it.variation.required && it.getCheckedSequence().none() }) return
        val item =
            OrderItem(vendorItem.id, vendorItem.name, getSelectedChoices(), counterView.count, unitPriceWithExtras)

        // The confirmation dialog only appears when the basket already holds an order whose
        // vendorId differs from this vendor; with no order, or the same vendor, the item is added
        // directly.
        val currentVendorIdInBasket = orderingState.order.value?.vendorId
        if (currentVendorIdInBasket != vendor.id && orderingState.order.value != null) {
            val configManager = ConfigManager.getInstance(context)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(configManager.getString(250021))
            builder.setMessage(configManager.getString(250022))
            builder.setPositiveButton(configManager.getString(250023)) { dialog, which ->
                onAddConfirmed(item, dialog, which)
            }
            builder.setNegativeButton(configManager.getString(250024)) { dialog, which ->
                onAddCancelled(dialog, which)
            }
            builder.create().show()
        } else {
            orderingState.addItem(vendor.id, item)
            basketPersistence?.save()

            // Only this direct path sends the add-to-cart analytics event; onAddConfirmed adds and
            // saves without tracking.
            context?.let {
                GOAnalyticsManager.from(it)
                    .track(
                        ViewMetric.Ordering.addToCart(
                            vendorItem.id,
                            vendorItem.name,
                            null,
                            counterView.count.toString(),
                            vendor.id
                        )
                    )
            }

            // Leaving the screen after a successful add returns the user to the list they came
            // from.
            activity?.onBackPressed()
        }
    }

    private fun onAddConfirmed(newOrderItem: OrderItem, dialog: DialogInterface, which: Int) {
        orderingState.addItem(vendor.id, newOrderItem)
        basketPersistence?.save()
        activity?.onBackPressed()
    }
    private fun onAddCancelled(dialog: DialogInterface, which: Int) {
        dismiss()
    }

    private fun updateOrderItem() {
        val unitPriceWithExtras = currentPrice ?: return
        selectedOrderItem?.let {
            // The old line is removed from the snapshot before copying, so the copy starts without
            // it and only the rebuilt line is added in its place.
            order.items().remove(it)
        }
        val newOrder = order.copy()

        val item =
            OrderItem(vendorItem.id, vendorItem.name, getSelectedChoices(), counterView.count, unitPriceWithExtras)

        newOrder.items().add(item)
        // The shared state is replaced with the whole new order rather than receiving a single
        // item.
        orderingState.update(newOrder)

        basketPersistence?.save()

        activity?.onBackPressed()
    }

    /**
     * Flattens the checked choices of all selectors into one sequence and prices them together; a
     * null result means updatePrice falls back to the base price alone.
     */
    private fun getExtraPrice(): Money? =
        variationViews.asSequence().flatMap { v -> v.getCheckedSequence().map { tv -> tv.choice } }
            .let { choices ->
                Ordering.OrOperator.calculatePriceFromChoices(choices)
            }

    /**
     * Builds a map from variation id to checked choice ids, for example variation "v1" with "c2"
     * and "c3" checked gives "v1" -> ["c2", "c3"]. A variation with nothing checked still gets an
     * empty list, and a checked view whose choice is null is skipped without ending the loop.
     */
    private fun getSelectedChoices(): HashMap<String, ArrayList<String>> {
        val selections = hashMapOf<String, ArrayList<String>>()
        variationViews.forEach { variation ->
            val selectionsForVariation = arrayListOf<String>()
            variation.getCheckedSequence().forEach { tv ->
                selectionsForVariation.add(tv.choice?.id ?: return@forEach)
            }
            selections[variation.variation.id] = selectionsForVariation
        }
        return selections
    }

    /**
     * Looks the item up by id under the vendor currently in the basket; it gives null when the
     * item is null.
     */
    private fun findVendorItem(item: OrderItem?) =
        item?.id()?.let { vendorItemId ->
            orderingConfig.getVendorItem(orderingState.order.value?.vendorId, vendorItemId)
        }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent and not attached; the returned root is attached by the fragment
        // framework.
        val binding = DataBindingUtil.inflate<OrderingItemDetailBinding>(
            inflater,
            R.layout.ordering_item_detail_view,
            null,
            false
        )

        binding.setOrderItem(VendorItemViewModel(vendorItem))
        currentPriceTextView = binding.currentPriceText
        // partition keeps the map's value order within each group and puts items with required
        // true in the first list.
        val (requiredVariations, optionalVariations) = vendorItem.variations.values.partition { it.required }
        addVariationViews(requiredVariations, binding.requiredVariationLinearLayout)
        addVariationViews(optionalVariations, binding.requiredVariationLinearLayout)

        counterView = binding.counter
        // The counter is reset before edit mode may overwrite its count with the saved quantity.
        counterView.reset()
        counterView.onChange = { updatePrice() }
        binding.addToOrder.text = ConfigManager.getInstance(context).getString(250015)

        binding.itemDetailDescription.text = vendorItem.description

        binding.addToOrderLayout.setOnClickListener {
            onAddClicked(it)
        }

        // Edit mode shows the trash icon, restores the saved quantity and choices, rebinds the
        // button to update (replacing the add listener set above) and swaps in a text-only left
        // menu button.
        if (isEditingOrderItem) {
            binding.trashIcon.visibility = View.VISIBLE
            binding.trashIcon.setColorFilter(
                ThemeManager.getInstance(
                    context
                ).getColor("application_general_background"),
                PorterDuff.Mode.SRC_ATOP
            )
            binding.trashIcon.setOnClickListener {
                onRemoveClicked(it)
            }

            // Restoring happens before updatePrice further down, so the first price shown already
            // reflects the saved quantity and choices.
            selectedOrderItem?.quantity()?.let { quantity ->
                counterView.count = quantity
            }

            selectedOrderItem?.choices()?.let { selection ->
                restoreSelection(selection)
            }

            binding.addToOrderLayout.setOnClickListener { onUpdateClicked(it) }
            binding.addToOrder.text = ConfigManager.getInstance(context).getString(250033)

            menuBar?.let { menuBar ->
                menuBar.overrideLeftButtonForClick(
                    TextView(context).apply {
                        text = ConfigManager.getInstance(context).getString(250024)
                        setTextColor(
                            ThemeManager.getInstance(context).getColor("button_text")
                        )
                        gravity = Gravity.CENTER
                        val padding = 16
                        setPadding(padding, padding, padding, padding)
                    }
                )
            }
        }

        // Called after all views exist, because updatePrice reads counterView and
        // currentPriceTextView.
        updatePrice()
        updateMenuBar()
        return binding.root
    }

    override val viewMetric: ViewMetric
        get() = ViewMetric.Ordering.itemDetail(vendor.id, vendorItem.id)


    /**
     * Removes the matched line, saves, records a remove-from-cart event with the counter's current
     * value, then leaves the screen.
     */
    private fun onRemoveClicked(view: View) {
        orderingState.removeItem(selectedOrderItem)
        basketPersistence?.save()

        GOAnalyticsManager.from(view.context)
            .track(
                ViewMetric.Ordering.removeFromCart(
                    vendorItem.id,
                    vendorItem.name,
                    null,
                    counterView.count.toString(),
                    vendor.id
                )
            )

        activity?.onBackPressed()
    }

    private fun onUpdateClicked(view: View) {
        updateOrderItem()
    }

    private fun onAddClicked(view: View) {
        addToBasket()
    }

    /**
     * Back is routed through the menu bar's left button, which in edit mode is the override set in
     * onCreateView; true is returned even when there is no menu bar.
     */
    override fun onBackPressed() =
        true.also {
            menuBar?.getLeftMenuButton()?.callOnClick()
        }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * Each selector gets the saved ids for its own variation id, or an empty list when the map has
     * no entry for it.
     */
    private fun restoreSelection(selection: HashMap<String, ArrayList<String>>) {
        variationViews.forEach { view ->
            view.setSelected(selection[view.variation.id].orEmpty())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The argument keys are plain strings that must match the ones the calling fragments use
        // when they put the parcels.
        arguments?.getParcelable<Vendor>("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR")?.let { vendor ->
            this.vendor = vendor
        }

        arguments?.getParcelable<VendorItem>("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR_ITEM")?.let { vendorItem ->
            this.vendorItem = vendorItem
        }

        // The order snapshot is taken before the edit branch because that branch searches its
        // items.
        orderingState.order.value?.let { order -> this.order = order }

        // Editing mode: the passed item is matched against the live order by isSameLine() rather
        // than by identity, because the parcelled copy is a different instance. If nothing matches,
        // selectedOrderItem stays null and the quantity and selection are not restored.
        arguments?.getParcelable<OrderItem>("com.allevan.android.goevent.modules.ordering.OrderingCartFragment.ORDER_ITEM")?.let { item ->
            selectedOrderItem = order.items().firstOrNull { candidate ->
                candidate.isSameLine(item)
            }
            // In edit mode vendor and vendorItem are replaced by the config entries for the
            // basket's vendor and matched line when those lookups succeed; otherwise the parcelled
            // values from above remain.
            orderingConfig.getVendor(orderingState.order.value?.vendorId)?.let { vendor ->
                this.vendor = vendor
            }
            findVendorItem(selectedOrderItem)?.let { vendorItem ->
                this.vendorItem = vendorItem
            }
            isEditingOrderItem = true
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * The menu bar is refreshed both when the fragment becomes active and on resume, so the title
     * and hidden right button are set again each time.
     */
    override fun onFragmentActive() {
        super.onFragmentActive()
        updateMenuBar()
    }

    override fun onResume() {
        super.onResume()
        updateMenuBar()
    }

    /**
     * Hides the right button and puts the vendor name as a bold centre title, using the same theme
     * colour as the edit-mode left button.
     */
    private fun updateMenuBar() {
        menuBar?.getRightMenuButton()?.visibility = View.INVISIBLE

        menuBar?.let { menuBar ->
            menuBar.setCenterView(
                TextView(context).apply {
                    text = vendor.name
                    // setTextAppearance(int) exists only from API 23 (M); older devices need the
                    // overload that takes a Context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setTextAppearance(R.style.FontTextReading_Bold)
                    } else {
                        @Suppress("DEPRECATION")
                        setTextAppearance(context, R.style.FontTextReading_Bold)
                    }
                    setTextColor(
                        ThemeManager.getInstance(context).getColor("button_text")
                    )
                }
            )
        }
    }

    /**
     * For example, price 5.00 with 1.50 of extras and quantity 3 stores 6.50 in currentPrice and
     * shows 19.50. With a null item price nothing changes, so currentPrice stays null and add or
     * update does nothing.
     */
    private fun updatePrice() {
        val quantity = counterView.count
        vendorItem.price?.let { priceOfItemVariant ->
            val basePriceWithExtras =
                getExtraPrice()?.let {
                    priceOfItemVariant + it
                } ?: priceOfItemVariant
            currentPrice = basePriceWithExtras
            val totalPrice = basePriceWithExtras * quantity
            currentPriceTextView.text = totalPrice.format()
        }
    }

    private fun releaseResources() {}
}
