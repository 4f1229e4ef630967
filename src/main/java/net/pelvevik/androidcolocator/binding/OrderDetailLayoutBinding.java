package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.summerfest.R;

import java.util.List;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.OrderDetailViewData;
import net.pelvevik.androidcolocator.orderviewdata.OrderItemViewData;

/**
 * A past order: its vendor, its lines and total, and its receipt, which is bound apart.
 */
public class OrderDetailLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The receipt include sits at index 4 inside the content layout at index 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, new String[]{"receipt_layout"}, new int[]{4}, new int[]{R.layout.receipt_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vendor_layout, 5);
        sViewsWithIds.put(R.id.items_list, 6);
    }

    public final LinearLayout contentLayout;
    public final AppCompatTextView vendorNameText;
    public final AppCompatTextView totalText;
    public final ReceiptLayoutBinding receiptLayout;
    public final LinearLayout vendorLayout;
    public final RecyclerView itemsList;
    private final NestedScrollView rootLayout;
    private OrderDetailViewData order;
    private long dirtyFlags = -1;

    public OrderDetailLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private OrderDetailLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field 0 is the included receipt.
        super(bindingComponent, root, 1);
        this.contentLayout = (LinearLayout) bindings[1];
        this.vendorNameText = (AppCompatTextView) bindings[2];
        this.totalText = (AppCompatTextView) bindings[3];
        this.receiptLayout = (ReceiptLayoutBinding) bindings[4];
        this.vendorLayout = (LinearLayout) bindings[5];
        this.itemsList = (RecyclerView) bindings[6];
        this.contentLayout.setTag(null);
        this.vendorNameText.setTag(null);
        this.totalText.setTag(null);
        setContainedBinding(this.receiptLayout);
        this.rootLayout = (NestedScrollView) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return this.receiptLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full rebind; setOrder sets 0x1.
            dirtyFlags = 2;
        }
        this.receiptLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The order is set through setOrder only.
        return false;
    }

    public void setOrder(OrderDetailViewData order) {
        this.order = order;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OrderDetailViewData order = this.order;
        String vendorName = null;
        String total = null;
        List<OrderItemViewData> items = null;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null order clears the texts and gives the list a null item list.
            if (order != null) {
                vendorName = order.getVendorName();
                total = order.getTotal();
                items = order.getItems();
            }
            TextAdapter.setText(this.vendorNameText, vendorName);
            TextAdapter.setText(this.totalText, total);
            ListBindingUtils.setItems(this.itemsList, items);
        }
        ViewDataBinding.executeBindingsOn(this.receiptLayout);
    }
}
