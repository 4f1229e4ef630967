package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.listeners.OrderHistoryListener;
import net.pelvevik.androidcolocator.model.OrderHistoryEntry;

/**
 * One past order of the history: vendor, date, number and total. A tap goes to the listener with
 * the order.
 */
public class OrderHistoryCellBinding extends ViewDataBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final AppCompatTextView vendorNameText;
    public final AppCompatTextView dateText;
    public final AppCompatTextView orderNumberText;
    public final AppCompatTextView totalText;
    private final LinearLayout rootLayout;
    private final View.OnClickListener clickListener;
    private OrderHistoryEntry order;
    private OrderHistoryListener listener;
    private long dirtyFlags = -1;

    public OrderHistoryCellBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private OrderHistoryCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.vendorNameText = (AppCompatTextView) bindings[1];
        this.dateText = (AppCompatTextView) bindings[2];
        this.orderNumberText = (AppCompatTextView) bindings[3];
        this.totalText = (AppCompatTextView) bindings[4];
        this.vendorNameText.setTag(null);
        this.dateText.setTag(null);
        this.orderNumberText.setTag(null);
        this.totalText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 is the full rebind; the order sets 0x1 and the listener 0x2.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 23 and 21 are order and listener; other ids return false.
        if (23 == variableId) {
            setOrder((OrderHistoryEntry) variable);
        } else if (21 == variableId) {
            setListener((OrderHistoryListener) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setOrder(OrderHistoryEntry order) {
        this.order = order;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    public void setListener(OrderHistoryListener listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public final void handleClick(int clickId, View view) {
        OrderHistoryListener listener = this.listener;
        OrderHistoryEntry order = this.order;
        if (listener != null && order != null) {
            listener.onOrderClick(order.getOrder());
        }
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
        OrderHistoryEntry order = this.order;
        String vendorName = null;
        String date = null;
        String orderNumber = null;
        String total = null;
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // A null entry clears the texts of a reused row.
            if (order != null) {
                vendorName = order.getVendorName();
                date = order.getDate();
                orderNumber = order.getOrderNumber();
                total = order.getTotal();
            }
            TextAdapter.setText(this.vendorNameText, vendorName);
            TextAdapter.setText(this.dateText, date);
            TextAdapter.setText(this.orderNumberText, orderNumber);
            TextAdapter.setText(this.totalText, total);
        }
    }
}
