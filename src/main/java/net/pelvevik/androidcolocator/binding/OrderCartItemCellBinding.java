package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.model.Vendor;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.listeners.CartItemListener;
import net.pelvevik.androidcolocator.orderviewdata.CartItem;

/**
 * One line of the cart: quantity, name, chosen choices and price on a foreground that swipes away
 * over the background. A tap goes to the listener with the line's order item.
 */
public class OrderCartItemCellBinding extends ViewDataBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_background, 1);
    }

    public final RelativeLayout viewBackground;
    public final RelativeLayout viewForeground;
    public final AppCompatTextView quantityText;
    public final AppCompatTextView nameText;
    public final AppCompatTextView choicesText;
    public final AppCompatTextView priceText;
    private final FrameLayout rootLayout;
    private final View.OnClickListener clickListener;
    private CartItemListener listener;
    private CartItem item;
    private Vendor vendor;
    private long dirtyFlags = -1;

    public OrderCartItemCellBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private OrderCartItemCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.viewBackground = (RelativeLayout) bindings[1];
        this.viewForeground = (RelativeLayout) bindings[2];
        this.quantityText = (AppCompatTextView) bindings[3];
        this.nameText = (AppCompatTextView) bindings[4];
        this.choicesText = (AppCompatTextView) bindings[5];
        this.priceText = (AppCompatTextView) bindings[6];
        this.viewForeground.setTag(null);
        this.quantityText.setTag(null);
        this.nameText.setTag(null);
        this.choicesText.setTag(null);
        this.priceText.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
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
            // Bit 0x8 is the full rebind; the listener sets 0x1, the item 0x2 and the vendor 0x4.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 3, 4 and 33 are listener, cart item and vendor; other ids return false.
        if (3 == variableId) {
            setListener((CartItemListener) variable);
        } else if (4 == variableId) {
            setItem((CartItem) variable);
        } else if (33 == variableId) {
            setVendor((Vendor) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setListener(CartItemListener listener) {
        this.listener = listener;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setItem(CartItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * The vendor of the current order; the cell shows nothing of it.
     */
    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    public final void handleClick(int clickId, View view) {
        CartItemListener listener = this.listener;
        CartItem item = this.item;
        if (listener != null && item != null) {
            listener.onItemClick(item.getOrderItem());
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
        CartItem item = this.item;
        String quantity = null;
        String name = null;
        String choices = null;
        String price = null;
        if ((dirtyFlags & 0x8L) != 0) {
            this.viewForeground.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0xAL) != 0) {
            // A null item clears the texts of a reused row.
            if (item != null) {
                quantity = item.getQuantity();
                name = item.getName();
                choices = item.getChoices();
                price = item.getPrice();
            }
            TextAdapter.setText(this.quantityText, quantity);
            TextAdapter.setText(this.nameText, name);
            TextAdapter.setText(this.choicesText, choices);
            TextAdapter.setText(this.priceText, price);
        }
    }
}
