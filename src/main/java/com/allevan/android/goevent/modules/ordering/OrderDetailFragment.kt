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
import net.pelvevik.androidcolocator.binding.g1
import net.pelvevik.androidcolocator.y9.g

class OrderDetailFragment : OrderingBaseFragment() {

	/*
	 * Props
	 */

	private lateinit var order: Order
	private lateinit var coordinator: g
	private lateinit var detailData: g1

	/*
	 * Actions
	 */

	private fun onVendorClick(vendor: Vendor?) {
		vendor ?.also {
			coordinator.a(it)
		}
	}

	/*
	 * Display
	 */

	@SuppressLint("SetTextI18n", "NewApi")
	private fun setupMenuBarTitle() {

		getMenuBar()?.rightMenuButton?.visibility = View.INVISIBLE

		getMenuBar()?.also {
			val titleLabel = TextView(context).also {
				// Title is the localized prefix plus the order number, e.g. "Order 1042"; a null
				// number prints as "null".
				it.text = "${ConfigManager.get(it.context).getString(250041)} ${order.orderNumber}"
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					it.setTextAppearance(R.style.FontTextReading_Bold)
				} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					@Suppress("DEPRECATION")
					it.setTextAppearance(it.context, R.style.FontTextReading_Bold)
				}
				it.setTextColor(ThemeManager.get(it.context).getColor("button_text"))
			}
			it.setCenterView(titleLabel)
		}
	}

	/*
	 * Analytics
	 */

	override fun getViewMetric(): net.pelvevik.androidcolocator.v7.a {
		return net.pelvevik.androidcolocator.v7.a.p.f()
	}

	/*
	 * Lifecycle
	 */

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		coordinator = g(getNavigator())
		// If the argument is missing, order stays uninitialised and onCreateView throws when it
		// reads order.vendorId.
		arguments?.getParcelable<Order>("ORDER_BUNDLE_KEY")?.also { order = it }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		detailData = DataBindingUtil.inflate<g1>(
				inflater, R.layout.ordering_order_detail_layout, container, false
		)

		detailData.apply {

			w?.also {
				it.adapter = net.pelvevik.androidcolocator.t9.c()
				it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
				it.setHasFixedSize(false)
				it.addItemDecoration(net.pelvevik.androidcolocator.o8.a(it.context)) //init our custom divider
			}

			// Looked up once per view creation; a null vendor makes the vendor click do nothing.
			val vendor = getOrderingConfig().getVendor(order.vendorId)

			d0(net.pelvevik.androidcolocator.w9.d(order))
			B?.e0(net.pelvevik.androidcolocator.w9.g(order))
			B?.d0(net.pelvevik.androidcolocator.v9.c(this@OrderDetailFragment))

			C?.setOnClickListener {
				onVendorClick(vendor)
			}
		}

		// Called after inflation and on every activation or resume, because the menu bar is shared
		// with other screens that replace its centre view.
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
