/*
 * Supplies cart rows to a RecyclerView through data binding. It holds a nullable list of cart
 * items that setItems replaces and getItemCount reads. It inflates the cart cell for each new
 * holder. On bind it hands the layout the listener, the item at the position and the vendor of
 * whatever order the ordering state holds at that moment.
 */
package net.pelvevik.androidcolocator.ordering

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.goevent.modules.ordering.Ordering
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.BindingViewHolder
import net.pelvevik.androidcolocator.listeners.CartItemListener
import net.pelvevik.androidcolocator.orderviewdata.CartItem
import net.pelvevik.androidcolocator.utils.ListUtils

internal class CartItemAdapter(
    private var items: List<CartItem>? = null,
    private val cartListener: CartItemListener? = null
) : BaseItemAdapter<CartItem>(items) {

    override fun setItems(items: List<CartItem>?) {
        this.items = items
    }

    fun getItems(): List<CartItem>? {
        return items
    }

    override fun getItemCount(): Int {
        // A null list counts as empty: 3 items give rows 0 to 2, and null gives none.
        return items?.size ?: 0
    }

    inner class CartItemViewHolder(binding: ViewDataBinding) : BindingViewHolder(binding) {
        /**
         * Found once per holder, so the cell layout needs a RelativeLayout with this id or
         * building the holder fails on the non-null property.
         */
        private val foregroundView: RelativeLayout = binding.root.findViewById(R.id.view_foreground)

        fun getForegroundView(): RelativeLayout {
            return foregroundView
        }
    }


    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val binding = holder.getBinding()
        // binding variable ids: 3 listener, 4 cart item, 33 vendor of the current order
        binding.setVariable(3, cartListener)
        binding.setVariable(4, items?.let {
            ListUtils.getItemAt(it, position)
        })
        // The vendor is looked up at bind time instead of being stored, so rows bound later follow
        // the current order; with no order the lookup receives a null id.
        binding.setVariable(33, Ordering.OrderingConfig.getVendor(Ordering.OrderingState.order.value?.vendorId))
    }

    /**
     * Every row uses the same cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder {
        // Inflating from the parent's context gives the cell the RecyclerView's theme.
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            DataBindingUtil.inflate<ViewDataBinding>(
                inflater,
                R.layout.ordering_order_cart_item_cell,
                parent,
                false
            )
        return CartItemViewHolder(binding)
    }

}
