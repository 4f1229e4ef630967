/*
 * Binds one cart row layout to an OrderItemViewData by copying six of its strings into the base
 * class's text views. The public constructor has the data-binding library collect the layout's 12
 * views into an array. The private constructor hands those views to CartItemBindingBase and calls
 * invalidateAll, so the first pass sets everything. setItem stores the value, sets a bit in
 * dirtyFlags and requests a rebind. executeBindings later takes and clears the bits under the
 * object's lock and updates only the views those bits cover.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.listeners.CartItemListener;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.OrderItemViewData;

public class CartItemBinding extends CartItemBindingBase {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids that carry no binding expression to their slots in the bindings array, so
     * mapBindings places the background, foreground, inner layout and barrier at indexes 8 to 11.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    private final FrameLayout footerLayout;
    /**
     * Starts at -1 (all bits set), but the constructor's invalidateAll replaces it with 4. Bit 0x1
     * marks a new item and bit 0x4 marks a full rebind.
     */
    private long dirtyFlags = -1L;

    static {
        viewsWithIds.put(R.id.view_background, 8);
        viewsWithIds.put(R.id.view_foreground, 9);
        viewsWithIds.put(R.id.cart_item_layout, 10);
        viewsWithIds.put(com.telrenia.module.ptcore.R.id.barrier, 11);
    }

    public CartItemBinding(DataBindingComponent bindingComponent, View root) {
        // 12 is the size of the bindings array: indexes 0 to 7 are tagged views and 8 to 11 come
        // from viewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock the setters and executeBindings use, so any bit set and
            // not yet consumed counts as pending.
            if (this.dirtyFlags != 0L)
                return true;
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 bit is dropped; the item texts are still
            // rebound because the 0x5 mask in executeBindings includes 0x4.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 22 or 23 returns false, which tells the caller this binding has no
        // such variable.
        switch (variableId) {
            case 22:
                setCartAction((CartItemListener) variable);
                return true;
            case 23:
                setItem((OrderItemViewData) variable);
                return true;
        }
        return false;
    }

    public void setCartAction(CartItemListener msg) {
    }

    public void setItem(OrderItemViewData item) {
        // Only the dirty bit is guarded by the lock, not the field write. A null item is accepted,
        // and all six texts are then bound to null.
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        // Notifies observers registered for id 23 before the rebind request schedules
        // executeBindings.
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the flags in one locked step, so a setter that runs during the binding
        // pass sets a fresh bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OrderItemViewData item = this.item;
        String itemTotal = null;
        String itemStatus = null;
        String itemQuantity = null;
        String itemName = null;
        String itemDetails = null;
        String itemLabel = null;
        // 0x5 is 0x1 | 0x4, so the item texts are rebound after setItem or after invalidateAll.
        // For example, flags 0x4 alone give 0x4 & 0x5 = 4, which is nonzero.
        long dirtyFlags0 = dirtyFlags & 0x5L;
        if (dirtyFlags0 != 0) {
            // With a null item the six strings stay null, and TextAdapter.setText still receives
            // them below.
            if (item != null) {
                itemLabel = item.getNote();
                itemTotal = item.getItemPrice();
                itemStatus = item.getQuantityLabel();
                itemQuantity = item.getItemName();
                itemName = item.getFirstChoiceTitle();
                itemDetails = item.getChoicesText();
            }
        }
        // Bit 0x4 is only set by invalidateAll(): one-time text setup
        if ((dirtyFlags & 0x4L) != 0)
            TextBindingUtils.setLocalizedText(this.countText, 250019);
        if (dirtyFlags0 != 0) {
            // The local names do not match the getters: labelText gets the quantity label,
            // priceText the first choice title, subtitleText the item name, statusText the price,
            // titleText the note and totalText the choices text.
            TextAdapter.setText(this.labelText, itemStatus);
            TextAdapter.setText(this.priceText, itemName);
            TextAdapter.setText(this.subtitleText, itemQuantity);
            TextAdapter.setText(this.statusText, itemTotal);
            TextAdapter.setText(this.titleText, itemLabel);
            TextAdapter.setText(this.totalText, itemDetails);
        }
    }

    private CartItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array indexes follow the base constructor's parameter order: 11 barrier, 10 inner
        // layout, then text views at 1, 3, 4, 5, 6, 2 and 7, then 8 and 9 for the background and
        // foreground.
        super(bindingComponent, root, 0, (Barrier) bindings[11],
                (ConstraintLayout) bindings[10], (AppCompatTextView) bindings[1],
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[5],
                (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[7],
                (RelativeLayout) bindings[8],
                (RelativeLayout) bindings[9]
        );
        // mapBindings has already used these tags to locate the views, so they are cleared here.
        this.countText.setTag(null);
        this.labelText.setTag(null);
        this.priceText.setTag(null);
        this.subtitleText.setTag(null);
        this.statusText.setTag(null);
        this.titleText.setTag(null);
        this.totalText.setTag(null);
        this.footerLayout = (FrameLayout) bindings[0];
        this.footerLayout.setTag(null);
        // Links the root view to this binding so the binding can be looked up from the view.
        setRootTag(root);
        // Sets bit 0x4 so the first executeBindings applies the localized count text as well as
        // every item text.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding watches no observable fields (local field count 0), so field changes never
        // mark anything dirty.
        return false;
    }
}
