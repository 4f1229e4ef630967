/*
 * Shows one past order. onCreate takes the Order from the fragment arguments and builds a
 * VendorCoordinator over the navigator. onCreateView then inflates the detail binding, fills its
 * item list, order data and receipt from that Order, and wires the vendor row to the coordinator.
 * The menu bar title, a config string followed by the order number, is rebuilt in onCreateView,
 * onFragmentActive and onResume. The order must be set before onCreateView runs, because it is
 * read there without a check.
 */
package com.allevan.android.goevent.modules.ordering

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OrderDetailLayoutBinding
import net.pelvevik.androidcolocator.listdivider.ListDividerDecoration
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.ordering.OrderHistoryDetailAdapter
import net.pelvevik.androidcolocator.ordering.ReceiptClickListener
import net.pelvevik.androidcolocator.ordering.VendorCoordinator
import net.pelvevik.androidcolocator.orderviewdata.OrderDetailViewData
import net.pelvevik.androidcolocator.orderviewdata.ReceiptViewData

class OrderDetailFragment : OrderingBaseFragment() {

	/*
	 * Props
	 */

	private lateinit var order: Order
	private lateinit var coordinator: VendorCoordinator
	private lateinit var detailData: OrderDetailLayoutBinding

	/*
	 * Actions
	 */

	private fun onVendorClick(vendor: Vendor?) {
		// When the vendor lookup in onCreateView returned null, the click does nothing.
		vendor ?.also {
			coordinator.showVendor(it)
		}
	}

	/*
	 * Display
	 */

	@SuppressLint("SetTextI18n", "NewApi")
	private fun setupMenuBarTitle() {

		// INVISIBLE rather than GONE keeps the button's space in the bar while hiding it.
		menuBar?.getRightMenuButton()?.visibility = View.INVISIBLE

		menuBar?.also {
			// Each call makes a new TextView and passes it to setCenterView, using the order
			// number current at that moment.
			val titleLabel = TextView(context).also {
				it.text = "${ConfigManager.getInstance(it.context).getString(250041)} ${order.orderNumber}"
				// setTextAppearance(int) exists only from API 23 (M), so older devices take the
				// deprecated form that also needs a Context.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					it.setTextAppearance(R.style.FontTextReading_Bold)
				} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					@Suppress("DEPRECATION")
					it.setTextAppearance(it.context, R.style.FontTextReading_Bold)
				}
				it.setTextColor(ThemeManager.getInstance(it.context).getColor("button_text"))
			}
			it.setCenterView(titleLabel)
		}
	}

	/*
	 * Analytics
	 */

	override val viewMetric: ViewMetric
		get() = ViewMetric.Ordering.orderDetail()

	/*
	 * Lifecycle
	 */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		coordinator = VendorCoordinator(navigator)
		// Nothing is assigned when the arguments lack this parcelable, so callers must supply it
		// before the view is created.
		arguments?.getParcelable<Order>("ORDER_BUNDLE_KEY")?.also { order = it }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		detailData = DataBindingUtil.inflate<OrderDetailLayoutBinding>(
				inflater, R.layout.ordering_order_detail_layout, container, false
		)

		detailData.apply {

			itemsList.also {
				it.adapter = OrderHistoryDetailAdapter()
				it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
				it.setHasFixedSize(false)
				it.addItemDecoration(ListDividerDecoration(it.context)) //init our custom divider
			}

			// The vendor is looked up once here, and the click listener below keeps this result,
			// so it reflects the config as it was at view creation.
			val vendor = orderingConfig.getVendor(order.vendorId)

			setOrder(OrderDetailViewData(order))
			receiptLayout.setReceipt(ReceiptViewData(order))
			// Inside apply, plain this is the binding, so the fragment has to be named explicitly.
			receiptLayout.setListener(ReceiptClickListener(this@OrderDetailFragment))

			vendorLayout.setOnClickListener {
				onVendorClick(vendor)
			}
		}

		setupMenuBarTitle()

		return detailData.root
	}

	/*
	 * Fragment Hooks
	 */

	override fun onFragmentActive() {
		super.onFragmentActive()
		// Update the menu bar
		setupMenuBarTitle()
	}

	override fun onResume() {
		super.onResume()
		// Update the menu bar
		setupMenuBarTitle()
	}
}
