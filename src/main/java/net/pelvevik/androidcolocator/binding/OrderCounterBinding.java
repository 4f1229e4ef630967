/*
 * Binds an ordering item detail view from one VendorItemViewModel. setOrderItem stores the model,
 * sets bit 0x1 and requests a rebind. executeBindings copies and clears the dirty mask under the
 * lock, then sets the icon, title and subtitle. Bit 0x2, set by invalidateAll from the
 * constructor, also loads the fixed trash icon. Views with no binding expression are found through
 * the id table so the parent can hold them.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.view.CounterView;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.orderviewdata.VendorItemViewModel;

public class OrderCounterBinding extends OrderingItemDetailBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps layout ids to slots 5 to 15 of the bindings array for views found by id. Slots 0 to
        // 4 are filled by the tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nestedScrollView, 5);
        sViewsWithIds.put(R.id.item_detail_title_layout, 6);
        sViewsWithIds.put(R.id.item_detail_description, 7);
        sViewsWithIds.put(R.id.required_variation_linear_layout, 8);
        sViewsWithIds.put(R.id.empty_view_, 9);
        sViewsWithIds.put(R.id.counter_layout, 10);
        sViewsWithIds.put(R.id.counter, 11);
        sViewsWithIds.put(R.id.counter_barrier, 12);
        sViewsWithIds.put(R.id.add_to_order_layout, 13);
        sViewsWithIds.put(R.id.current_price_text, 14);
        sViewsWithIds.put(R.id.add_to_order, 15);
    }

    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1L;

    public OrderCounterBinding(DataBindingComponent component, View root) {
        // 16 slots in all: 0 to 4 for tagged views and 5 to 15 from the id table.
        this(component, root, ViewDataBinding.mapBindings(
                component, root, 16, sIncludes, sViewsWithIds));
    }

    private OrderCounterBinding(
            DataBindingComponent component,
            View root,
            Object[] bindings
    ) {
        // Only the five tagged views, slots 0 to 4, have their tag cleared below.
        super(component, root, 0, (AppCompatTextView) bindings[15], (RelativeLayout) bindings[13], (CounterView) bindings[11], (Barrier) bindings[12], (ConstraintLayout) bindings[10], (AppCompatTextView) bindings[14], (View) bindings[9], (AppCompatTextView) bindings[7], (AppCompatImageView) bindings[1], (AppCompatTextView) bindings[2], (ConstraintLayout) bindings[6], (NestedScrollView) bindings[5], (AppCompatTextView) bindings[3], (LinearLayout) bindings[8], (AppCompatImageView) bindings[4]);
        this.iconView.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.trashIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-refresh bit, and it makes both update blocks in executeBindings run.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 37 is the same one setOrderItem passes to notifyPropertyChanged. Any other id returns
        // false.
        if (37 == variableId) {
            setOrderItem((VendorItemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setOrderItem(VendorItemViewModel orderItem) {
        this.orderItem = orderItem;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        VendorItemViewModel orderItem;
        String icon = null;
        String subtitle = null;
        String title = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        orderItem = this.orderItem;
        // Runs on an item change or a full refresh. With a null item, the icon, title and subtitle
        // stay null, and those nulls are still handed to the views below.
        if ((dirtyFlags & 0x3L) != 0) {
            if (orderItem != null) {
                subtitle = orderItem.getSubtitle();
                title = orderItem.getTitle();
                icon = orderItem.getIconUrl();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindings.setIcon(iconView, icon);
            TextAdapter.setText(titleText, title);
            TextAdapter.setText(subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The trash icon never depends on the item, so only a full refresh sets it. The string
            // goes to the same setIcon call that receives the item's icon URL above.
            ImageViewBindings.setIcon(trashIcon, "ordering_trash_icon");
        }
    }

}
