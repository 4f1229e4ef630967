package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.ordering.ReceiptClickListener;
import net.pelvevik.androidcolocator.orderviewdata.ReceiptViewData;

/**
 * The receipt of an order: number, date, item count and total. A tap on it goes to the listener
 * with the receipt.
 */
public class ReceiptLayoutBinding extends ViewDataBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final AppCompatTextView orderNumberText;
    public final AppCompatTextView dateText;
    public final AppCompatTextView quantityText;
    public final AppCompatTextView totalText;
    private final LinearLayout rootLayout;
    private final View.OnClickListener clickListener;
    private ReceiptViewData receipt;
    private ReceiptClickListener listener;
    private long dirtyFlags = -1;

    public ReceiptLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Five views: the root at index 0, then number, date, quantity and total.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ReceiptLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.orderNumberText = (AppCompatTextView) bindings[1];
        this.dateText = (AppCompatTextView) bindings[2];
        this.quantityText = (AppCompatTextView) bindings[3];
        this.totalText = (AppCompatTextView) bindings[4];
        this.orderNumberText.setTag(null);
        this.dateText.setTag(null);
        this.quantityText.setTag(null);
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
            // Bit 0x4 is the full rebind; setReceipt sets 0x1 and setListener 0x2.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The receipt and its listener are set through their setters only.
        return false;
    }

    public void setReceipt(ReceiptViewData receipt) {
        this.receipt = receipt;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    public void setListener(ReceiptClickListener listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    public final void handleClick(int clickId, View view) {
        ReceiptClickListener listener = this.listener;
        ReceiptViewData receipt = this.receipt;
        if (listener != null && receipt != null) {
            listener.onReceiptClick(receipt);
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
        ReceiptViewData receipt = this.receipt;
        String orderNumber = null;
        String date = null;
        String quantity = null;
        String total = null;
        // A null receipt clears the texts.
        if ((dirtyFlags & 0x5L) != 0 && receipt != null) {
            orderNumber = receipt.getOrderNumber();
            date = receipt.getDate();
            quantity = receipt.getQuantity();
            total = receipt.getTotal();
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextAdapter.setText(this.orderNumberText, orderNumber);
            TextAdapter.setText(this.dateText, date);
            TextAdapter.setText(this.quantityText, quantity);
            TextAdapter.setText(this.totalText, total);
        }
    }
}
