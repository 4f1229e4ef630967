/*
 * Binds an ActiveOrderViewData to an order-history screen held by ListingBindingBase. setProduct
 * stores the value in the inherited product field, sets bit 0 and requests a rebind, while
 * invalidateAll sets bit 1. executeBindings clears the bits under the lock. On a full binding it
 * writes fixed localized texts and a trailing icon, and whenever either bit is set it writes the
 * order's cost, summary, vendor name, time and status into five text views.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.ActiveOrderViewData;

public class OrderHistoryBindingImpl extends ListingBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.divider, 9);
        sViewsWithIds.put(R.id.active_order_layout, 10);
        sViewsWithIds.put(R.id.order_history_recycler, 11);
        sViewsWithIds.put(R.id.support_layout, 12);
    }

    private long mDirtyFlags = -1L;

    public OrderHistoryBindingImpl(@NonNull DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 13, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0L);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the full-binding bit; the mask 3 makes it rebind the product as well.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the only one accepted; anything else returns false.
        if (1 == variableId) {
            setProduct((ActiveOrderViewData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private OrderHistoryBindingImpl(DataBindingComponent component, @NonNull View view, Object[] bindings) {
        // Index 0 is the root ConstraintLayout and index 11 the RecyclerView. The order must match
        // ListingBindingBase's constructor parameters.
        super(component, view, 0
                , (ConstraintLayout) bindings[10]
                , (View) bindings[9]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
                , (RecyclerView) bindings[11]
                , (AppCompatTextView) bindings[7]
                , (ConstraintLayout) bindings[0]
                , (ConstraintLayout) bindings[12]
        );

        // Nine views have their tag cleared, matching the nine tagged slots 0 to 8.
        detailsText.setTag(null);
        totalPriceText.setTag(null);
        itemsSummaryText.setTag(null);
        vendorNameText.setTag(null);
        dateText.setTag(null);
        subtitleText.setTag(null);
        footerText.setTag(null);
        titleText.setTag(null);
        rootLayout.setTag(null);
        setRootTag(view);
        // Runs last, so the first pass sees bit 1 and binds everything.
        invalidateAll();
    }

    @Override
    public void setProduct(@Nullable ActiveOrderViewData variable) {
        this.product = variable;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a setter called during binding triggers a new
            // pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        ActiveOrderViewData product = this.product;
        String orderSummaryActiveorder = null;
        String orderStatusActiveorder = null;
        String timePrimaryActiveorder = null;
        String restaurantNameActiveorder = null;
        String orderCostActiveorder = null;

        // bit 0: product changed, bit 1: first binding
        long dirtyFlags1 = dirtyFlags & 3L;
        // A null product leaves the five strings null; they are still written, blanking the order
        // texts.
        if (dirtyFlags1 != 0 && product != null) {
            orderSummaryActiveorder = product.getOrderSummary();
            orderStatusActiveorder = product.getOrderStatus();
            orderCostActiveorder = product.getOrderCost();
            timePrimaryActiveorder = product.getTime();
            restaurantNameActiveorder = product.getRestaurantName();
        }
        // The localized texts and icon do not depend on the product, so they run only when bit 1
        // is set. Example: setProduct alone gives flags 1, and 1 & 2 is 0, so only the block below
        // runs.
        if ((dirtyFlags & 2L) != 0) {

            TextBindingUtils.setLocalizedText(this.detailsText, 250054);
            TextBindingUtils.setTrailingIcon(vendorNameText, "month_right_arrow", "text_hint");
            TextBindingUtils.setLocalizedText(footerText, 250042);
            TextBindingUtils.setLocalizedText(titleText, 250043);
        }
        if (dirtyFlags1 != 0) {

            // Cost goes to the total price, summary to the items summary, restaurant name to the
            // vendor name, time to the date and status to the subtitle.
            TextAdapter.setText(this.totalPriceText, orderCostActiveorder);
            TextAdapter.setText(this.itemsSummaryText, orderSummaryActiveorder);
            TextAdapter.setText(this.vendorNameText, restaurantNameActiveorder);
            TextAdapter.setText(this.dateText, timePrimaryActiveorder);
            TextAdapter.setText(this.subtitleText, orderStatusActiveorder);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
