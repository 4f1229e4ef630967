/*
 * Shows the outcome of placing an order. onCreate reads the fragment arguments. An order under
 * ORDER_KEY is updated with the transaction payload, persisted and removed from the basket, and
 * hasOrder is set. Otherwise an ERROR_KEY name picks the ErrorType. onCreateView then inflates
 * either the success layout, tracking an orderPlaced metric and wiring vendor, order and receipt
 * clicks, or the failure layout, wiring retry and support. A back label made once in onCreate
 * replaces the menu bar's left button while the fragment is shown, and is swapped back when
 * leaving, retrying or becoming inactive.
 */
package com.allevan.android.goevent.modules.ordering

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.TransactionResponse
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.binding.OrderBaseBinding
import net.pelvevik.androidcolocator.binding.ToggleBinding
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.ordering.ConfirmationCoordinator
import net.pelvevik.androidcolocator.ordering.ReceiptClickListener
import net.pelvevik.androidcolocator.orderviewdata.OrderConfirmationViewData
import net.pelvevik.androidcolocator.orderviewdata.ReceiptViewData

class OrderingConfirmationFragment : OrderingBaseFragment() {

	/*
	 * Static
	 */

	enum class ErrorType {
		/**
		 * Entry names must match the ERROR_KEY strings exactly, since onCreate looks them up with
		 * valueOf.
		 */
		Payment,
		Order
	}

	/*
	 * Props
	 */

	private lateinit var order: Order
	private lateinit var coordinator: ConfirmationCoordinator
	/**
	 * This is true only after the ORDER_KEY branch of onCreate ran, and onCreateView uses it to
	 * choose the success layout over the failure layout.
	 */
	private var hasOrder: Boolean = false
	/**
	 * Stays null when ERROR_KEY is absent, which onCreateView treats the same way as Payment.
	 */
	private var errorType: ErrorType? = null
	/**
	 * Built once in onCreate and reused each time the left button is replaced.
	 */
	private lateinit var backButton: TextView

	private fun navigateToOrderHistory() {
		// Updating ui callback
		menuBar?.restoreLeftButton()
		// The left button is restored either way, but navigation happens only while a menu bar
		// exists.
		menuBar ?.let {
			coordinator.showOrderHistory(this)
		}
	}

	private fun retryPayment() {
		menuBar?.restoreLeftButton()
		coordinator.retryPayment(this)
	}

	private fun onFailureContainerClick() {
		coordinator.contactSupport()
	}

	/*
	 * Vendor
	 */

	/**
	 * Looks up the order's vendor and passes it on to the coordinator
	 */
	private fun onViewVendor() {

		//fetch vendor
		val vendor = orderingConfig.getVendor(order.vendorId)

		//check vendor is valid
		vendor ?: return

		coordinator.showVendor(vendor)
	}

	/*
	 * Order
	 */

	/**
	 * Passes the order on to the coordinator
	 */
	private fun onViewOrder() {
		coordinator.showOrder(this, order)
	}

	/*
	 * Display
	 */

	private fun setupMenuBarTitle() {

		menuBar?.getRightMenuButton()?.visibility = View.INVISIBLE

		menuBar?.also {
			val titleLabel = TextView(context).also {
				it.text = ConfigManager.getInstance(it.context).getString(250056)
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

	@Suppress("DEPRECATION")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		coordinator = ConfirmationCoordinator(navigator)

		val backLabel = TextView(context).apply {
			text = ConfigManager.getInstance(this.context).getString(250040)
			contentDescription = ConfigManager.getInstance(this.context).getString(100101)
			setTextColor(ThemeManager.getInstance(this.context).getColor("button_text"))
			gravity = Gravity.CENTER
			setPadding(16, 16, 16, 16)
		}
		backButton = backLabel

		// The let block ends in an assignment and so yields Unit. The elvis branch therefore runs
		// only when arguments is null or ORDER_KEY is absent, and arguments holding both keys take
		// only the order path.
		arguments?.containsKey("ORDER_KEY")?.takeIf { containsKey -> containsKey }?.let {
			arguments?.getParcelable<Order>("ORDER_KEY")?.also { order = it }
			// The payload is null if TRANSACTION_PAYLOAD_KEY is missing. It is applied before
			// persist, so the persisted order reflects whatever applyTransaction changed.
			order.applyTransaction(arguments?.getParcelable<TransactionResponse>("TRANSACTION_PAYLOAD_KEY"))

			context?.also { order.persist(it) }

			basketPersistence?.remove(order)
			hasOrder = true
		} ?: arguments?.containsKey("ERROR_KEY")?.takeIf { containsKey -> containsKey }?.also {
			arguments?.getString("ERROR_KEY")?.also {
				// valueOf throws IllegalArgumentException for any name other than Payment or
				// Order.
				errorType = OrderingConfirmationFragment.ErrorType.valueOf(it)
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		// Update the menu bar
		setupMenuBarTitle()

		// Installed here and in onFragmentActive, so the back label appears on first display and
		// on each return.
		menuBar?.replaceLeftButton(backButton) {
			navigateToOrderHistory()
		}

		val view = if(hasOrder) {
			val layout = DataBindingUtil.inflate<OrderBaseBinding>(
				inflater, R.layout.ordering_confirmation_success_view, null, false
			)

			// Tracked every time the success view is created; the amount is null whenever total()
			// returns null.
			GOAnalyticsManager.from(layout.root.context).track(
				ViewMetric.Ordering.orderPlaced(
					order.total()?.amount,
					order.orderNumber,
					null,
					order.vendorId
				)
			)

			layout.iconImage.setColorFilter(ThemeManager.getInstance(context).getColor("ordering_order_placed"))

			layout.setOrderInfo(OrderConfirmationViewData(order))
			layout.receiptLayout.setReceipt(ReceiptViewData(order))
			layout.receiptLayout.setListener(ReceiptClickListener(this))

			// Click listeners
			layout.totalText.setOnClickListener { onViewVendor() }
			layout.statusText.setOnClickListener { onViewOrder() }

			layout.root

		} else {
			val layout = DataBindingUtil.inflate<ToggleBinding>(
				inflater, R.layout.ordering_confirmation_failure_view, null, false
			)

			// With ERROR_KEY "Order", enabled is true and the icon gets the error colour; with
			// "Payment", or with no key, enabled is false and it gets the failed colour.
			layout.setEnabled(errorType == OrderingConfirmationFragment.ErrorType.Order)
			when(layout.enabled) {
				true -> layout.iconView.setColorFilter(ThemeManager.getInstance(context).getColor("ordering_order_error"))
				else -> layout.iconView.setColorFilter(ThemeManager.getInstance(context).getColor("ordering_order_failed"))
			}

			// retryPayment restores the left button before handing control to the coordinator.
			layout.hintView.setOnClickListener {
				retryPayment()
			}

			layout.footerLayout.setOnClickListener { onFailureContainerClick() }

			layout.root
		}

		return view
	}

	override fun onDestroy() {
		super.onDestroy()
		// Runs on every destroy, whether the confirmation showed a success or a failure.
		Ordering.reset()
	}

	/*
	 * Fragment Hooks
	 */

	override fun onFragmentActive() {
		super.onFragmentActive()
		// Update the menu bar
		setupMenuBarTitle()

		menuBar?.replaceLeftButton(backButton) {
			navigateToOrderHistory()
		}
	}

	override fun onFragmentInactive() {
		super.onFragmentInactive()
		// Undoes the left-button replacement made in onCreateView and onFragmentActive.
		menuBar?.restoreLeftButton()
	}

	override fun onResume() {
		super.onResume()
		// Update the menu bar
		setupMenuBarTitle()
	}
}
