package net.pelvevik.androidcolocator.ordering

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.ordering.CartFragment
import com.allevan.android.goevent.modules.ordering.OrderDetailFragment
import com.allevan.android.goevent.modules.ordering.OrderHistoryFragment
import com.allevan.android.goevent.modules.ordering.OrderingConfirmationFragment
import com.allevan.android.goevent.modules.ordering.OrderingItemDetailFragment
import com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.OrderItem
import com.allevan.android.goevent.modules.ordering.model.Vendor
import com.allevan.android.goevent.modules.ordering.model.VendorItem
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.allevan.android.summerfest.R

/**
 * Opens the ordering screens on top of the main activity's current screen.
 */
class OrderingNavigator(private val activity: MainMobileActivity) {

    private fun push(cls: Class<out GOBaseFragment>, args: Bundle) {
        val current = activity.supportFragmentManager.findFragmentById(R.id.fragment) as? GOBaseFragment
        activity.pushFragment(current, cls, args)
    }

    fun showVendorItems(vendor: Vendor) {
        push(OrderingVendorItemsFragment::class.java, Bundle().apply {
            putParcelable("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR", vendor)
        })
    }

    fun showItem(vendor: Vendor?, vendorItem: VendorItem?, orderItem: OrderItem?) {
        push(OrderingItemDetailFragment::class.java, Bundle().apply {
            putParcelable("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR", vendor)
            putParcelable("com.allevan.android.goevent.modules.ordering.OrderingVendorItemsFragment.VENDOR_ITEM", vendorItem)
            putParcelable("com.allevan.android.goevent.modules.ordering.OrderingCartFragment.ORDER_ITEM", orderItem)
        })
    }

    fun showCart(order: Order) {
        push(CartFragment::class.java, Bundle().apply { putParcelable("ORDER_KEY", order) })
    }

    fun showConfirmation(args: Bundle) {
        push(OrderingConfirmationFragment::class.java, args)
    }

    fun showOrderHistory() {
        push(OrderHistoryFragment::class.java, Bundle())
    }

    fun showOrder(order: Order) {
        push(OrderDetailFragment::class.java, Bundle().apply { putParcelable("ORDER_BUNDLE_KEY", order) })
    }

    /**
     * Back to the previous screen (the cart, to pay again).
     */
    fun back() {
        activity.onBackPressed()
    }

    /**
     * Mails the ordering support address (text 250054).
     */
    fun contactSupport() {
        val configManager = ConfigManager.getInstance(activity)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + configManager.getString(250054)))
        activity.startActivity(Intent.createChooser(intent, configManager.getString(250064)))
    }
}
