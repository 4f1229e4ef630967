/*
 * Lists the user's past orders. onCreate restores them from a JSON string in the "goevent"
 * preference store and parses it with Gson. onCreateView chooses between an empty-state layout and
 * a history layout. For the history it copies and sorts the orders newest first, lifts the head
 * into a separate active-order card when its status is ACTIVE, and hands the rest to an
 * OrderHistoryAdapter. Clicks on the card or on list rows go through the OrderHistoryCoordinator,
 * and the contact row opens an email chooser.
 */
package com.allevan.android.goevent.modules.ordering

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.HeaderBinding
import net.pelvevik.androidcolocator.binding.ListingBindingBase
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.listeners.OrderHistoryListener
import net.pelvevik.androidcolocator.ordering.OrderHistoryAdapter
import net.pelvevik.androidcolocator.ordering.OrderHistoryCoordinator
import net.pelvevik.androidcolocator.orderviewdata.ActiveOrderViewData
import net.pelvevik.androidcolocator.orderviewdata.OrderHistoryListData
import net.pelvevik.androidcolocator.preferences.PreferenceStore

class OrderHistoryFragment : OrderingBaseFragment() {

	/*
	 * Props
	 */

	private var orders: List<Order> = mutableListOf()
	private lateinit var coordinator: OrderHistoryCoordinator

	/*
	 * Click
	 */

	private val historyListener = object : OrderHistoryListener {
		override fun onOrderClick(order: Order) {
			coordinator.showOrder(this@OrderHistoryFragment, order)
		}
	}

	/**
	 * a custom comparator for order timestamp recency
	 */
	class OrderRecencyComparator<T : Order> : Comparator<T> {

		override fun compare(o1: T, o2: T): Int {
			// The arguments are swapped so that larger timestamps come first: timestamps 100, 300,
			// 200 sort to 300, 200, 100.
			return compareValues(o2.timestamp, o1.timestamp)
		}
	}

	private fun onActiveOrderClick(activeOrder: Order) {
		coordinator.showOrder(this, activeOrder)
	}

	private fun onContactClick() {

		// ACTION_SENDTO with a mailto: URI targets apps that send to that address, which comes
		// from a config string; inside apply, context resolves to the fragment's context, since
		// Intent has none.
		Intent(Intent.ACTION_SENDTO).apply {

			data = Uri.parse(
					"mailto:" + ConfigManager.getInstance(context).getString(250054)
			)

			startActivity(
					Intent.createChooser(
							this,
							ConfigManager.getInstance(context).getString(250064)
					)
			)
		}
	}

	/*
	 * Display
	 */

	private fun setupMenuBarTitle() {

		menuBar?.also {
			val titleLabel = TextView(context).also {
				it.text = ConfigManager.getInstance(it.context).getString(250025)
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					it.setTextAppearance(R.style.FontTextReading_Bold)
				} else {
					@Suppress("DEPRECATION")
					it.setTextAppearance(it.context, R.style.FontTextReading_Bold)
				}
				it.setTextColor(ThemeManager.getInstance(it.context).getColor("button_text"))
			}
			it.setCenterView(titleLabel)
		}
	}

	/*
	 * Lifecycle
	 */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		coordinator = OrderHistoryCoordinator(navigator)

		// Retrieve the JSON String and use Gson to restore the order history
		val historyOrdersString = context ?.let {
			// When context is null the string stays null, and Gson's fromJson returns null for
			// null input, so orders stays empty.
			PreferenceStore("goevent", it).getString(PreferenceKeys.orderingHistoryKey(), null)
		}

		// The anonymous TypeToken subclass keeps the generic List<Order> type, which type erasure
		// would drop from a plain class literal.
		val orderType = object : TypeToken<List<Order>>() {}.type
		val orderList = Gson().fromJson<List<Order>>(historyOrdersString, orderType)
		orderList ?.also { orders = it }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		val mockTheme = ThemeManager.getInstance(context)

		setupMenuBarTitle()

		val view: View

		if (orders.isEmpty()) {
			// Empty view
			val layout = DataBindingUtil.inflate<HeaderBinding>(
				inflater, R.layout.ordering_order_view, container, false
			)

			// MULTIPLY tints the empty-state icon with the theme's text_hint colour.
			layout.iconView.setColorFilter(
				mockTheme.getColor("text_hint"),
				PorterDuff.Mode.MULTIPLY
			)

			view = layout.root

		} else {
			// Order history view
			val layout = DataBindingUtil.inflate<ListingBindingBase>(
				inflater, R.layout.ordering_order_history_layout, container, false
			)

			// Sorting a copy leaves orders in its stored order for any later call to onCreateView.
			val ongoingOrderList = mutableListOf<Order>().also { it.addAll(orders) }

			if(ongoingOrderList.size > 1) {
				ongoingOrderList.sortWith(OrderRecencyComparator())
			}

			// Only the newest order is checked: with orders sorted newest first as [completed,
			// active], no card is shown and both stay in the list.
			if(ongoingOrderList.isNotEmpty() &&
				ongoingOrderList.size >= 1 &&
				ongoingOrderList[0].status != null &&
				ongoingOrderList[0].status == Order.Status.ACTIVE.value
			) {
				// These take the sorted head, the same order the check above used.
				val activeOrder = ongoingOrderList[0]
				// The head is removed so the active order does not appear again in the list below
				// the card.
				ongoingOrderList.removeAt(0)
				layout.setProduct(ActiveOrderViewData(activeOrder))
				layout.rootLayout.setOnClickListener { onActiveOrderClick(activeOrder) }
			} else {
				// If there are no active orders, hide the active order UI
				layout.rootLayout.visibility = View.GONE
				layout.detailsText.visibility = View.GONE
				layout.footerText.visibility = View.GONE
			}

			// The contact row is wired in both cases, whether or not an active card is shown.
			layout.detailsLayout.setOnClickListener { onContactClick() }

			// Bind the listing data to the adapter
			val listData = OrderHistoryListData(ongoingOrderList)
			// listData is built from the remaining orders, so it excludes the active one when that
			// was lifted into the card.
			layout.itemsList.also {
				it.adapter = OrderHistoryAdapter(listData.entries, historyListener)
				it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
				it.setHasFixedSize(false)
			}

			view = layout.root
		}

		return view
	}

	/*
	 * Fragment Hooks
	 */

	override fun onFragmentActive() {
		super.onFragmentActive()
		// The title is rebuilt each time the fragment becomes active, as it is in onResume.
		setupMenuBarTitle()
	}

	override fun onResume() {
		super.onResume()
		setupMenuBarTitle()
	}
}
