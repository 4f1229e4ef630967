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
import net.pelvevik.androidcolocator.c8.c
import net.pelvevik.androidcolocator.common.t
import net.pelvevik.androidcolocator.v9.b
import net.pelvevik.androidcolocator.orderviewdata.a
import net.pelvevik.androidcolocator.orderviewdata.f
import net.pelvevik.androidcolocator.binding.o1
import net.pelvevik.androidcolocator.binding.u1
import net.pelvevik.androidcolocator.y9.d

class OrderHistoryFragment : OrderingBaseFragment() {

	/*
	 * Props
	 */

	private var orders: List<Order> = mutableListOf()
	private lateinit var coordinator: d

	/*
	 * Click
	 */

	private val historyListener = object : b {
		override fun a(order: Order) {
			coordinator.a(this@OrderHistoryFragment, order)
		}
	}

	/**
	 * a custom comparator for order timestamp recency
	 */
	class OrderRecencyComparator<T : Order> : Comparator<T> {

		override fun compare(o1: T, o2: T): Int {
			// Arguments are swapped, so newer timestamps sort first, e.g. 200 comes before 100;
			// null timestamps sort last.
			return compareValues(o2.timestamp, o1.timestamp)
		}
	}

	private fun onActiveOrderClick(activeOrder: Order) {
		coordinator.a(this, activeOrder)
	}

	private fun onContactClick() {

		Intent(Intent.ACTION_SENDTO).apply {

			// Only the mailto scheme is set, so the chooser offers email apps with the configured
			// address filled in.
			data = Uri.parse(
					"mailto:" + ConfigManager.get(context).getString(250054)
			)

			startActivity(
					Intent.createChooser(
							this,
							ConfigManager.get(context).getString(250064)
					)
			)
		}
	}

	/*
	 * Display
	 */

	private fun setupMenuBarTitle() {

		getMenuBar()?.also {
			val titleLabel = TextView(context).also {
				it.text = ConfigManager.get(it.context).getString(250025)
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					it.setTextAppearance(R.style.FontTextReading_Bold)
				} else {
					@Suppress("DEPRECATION")
					it.setTextAppearance(it.context, R.style.FontTextReading_Bold)
				}
				it.setTextColor(ThemeManager.get(it.context).getColor("button_text"))
			}
			it.setCenterView(titleLabel)
		}
	}

	/*
	 * Lifecycle
	 */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		coordinator = d(getNavigator())

		// Retrieve the JSON String and use Gson to restore the order history
		val historyOrdersString = context ?.let {
			// Reads the JSON-encoded history; with no context or no saved value this is null, and
			// Gson returns null for null input, so orders stays empty.
			c("goevent", it).getString(t.d0(), null)
		}

		val orderType = object : TypeToken<List<Order>>() {}.type
		val orderList = Gson().fromJson<List<Order>>(historyOrdersString, orderType)
		orderList ?.also { orders = it }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		val mockTheme = ThemeManager.get(context)

		setupMenuBarTitle()

		val view: View

		if (orders.isEmpty()) {
			// Empty view
			val layout = DataBindingUtil.inflate<u1>(
				inflater, R.layout.ordering_order_view, container, false
			)

			// MULTIPLY tints the empty-state image with the theme hint colour while keeping its
			// shading.
			layout.w.setColorFilter(
				mockTheme.getColor("text_hint"),
				PorterDuff.Mode.MULTIPLY
			)

			view = layout.root

		} else {
			// Order history view
			val layout = DataBindingUtil.inflate<o1>(
				inflater, R.layout.ordering_order_history_layout, container, false
			)

			// The list is copied so the sorting and removal below leave orders unchanged.
			val ongoingOrderList = mutableListOf<Order>().also { it.addAll(orders) }

			if(ongoingOrderList.size > 1) {
				ongoingOrderList.sortWith(OrderRecencyComparator())
			}

			// Only the most recent order, after sorting, is checked; an active order that is not
			// the newest is shown in the plain list.
			if(ongoingOrderList.isNotEmpty() &&
				ongoingOrderList.size >= 1 &&
				ongoingOrderList[0].status != null &&
				ongoingOrderList[0].status == Order.Status.ACTIVE.value
			) {
				// These take orders.first(), the unsorted list, whereas the check above used the
				// sorted head; the two match only when the stored order is already newest first.
				val activeOrder = orders.first()
				// The active order is removed so it is not listed a second time below the active
				// card.
				ongoingOrderList.removeAt(0)
				layout.d0(a(orders.first()))
				layout.w.setOnClickListener { onActiveOrderClick(activeOrder) }
			} else {
				// If there are no active orders, hide the active order UI
				layout.w.visibility = View.GONE
				layout.E.visibility = View.GONE
				layout.G.visibility = View.GONE
			}

			layout.I.setOnClickListener { onContactClick() }

			// Bind the listing data to the adapter
			val listData = f(ongoingOrderList)
			layout.F.also {
				it.adapter = net.pelvevik.androidcolocator.t9.b(listData.a(), historyListener)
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
		setupMenuBarTitle()
	}

	override fun onResume() {
		super.onResume()
		setupMenuBarTitle()
	}
}
