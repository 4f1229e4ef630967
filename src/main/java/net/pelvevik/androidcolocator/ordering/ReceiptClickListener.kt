package net.pelvevik.androidcolocator.ordering

import androidx.fragment.app.Fragment
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import net.pelvevik.androidcolocator.orderviewdata.ReceiptViewData

/**
 * A tap on an order's receipt opens the order's detail, through the main screen's navigator.
 */
class ReceiptClickListener(private val fragment: Fragment) {

    fun onReceiptClick(receipt: ReceiptViewData) {
        (fragment.activity as MainMobileActivity).orderingNavigator.showOrder(receipt.order)
    }
}
