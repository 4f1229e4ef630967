package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

/**
 * The ordering screens' frame: the screen's content above a cart bar. It has no variables; the
 * fragment fills the bar itself.
 */
public class OrderFooterLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ordering_fragment_container, 1);
        sViewsWithIds.put(R.id.view_cart_layout, 2);
        sViewsWithIds.put(R.id.view_cart_textview, 3);
        sViewsWithIds.put(R.id.item_quantity_textview, 4);
        sViewsWithIds.put(R.id.cart_price_textview, 5);
    }

    public final FrameLayout orderingFragmentContainer;
    public final ConstraintLayout viewCartLayout;
    public final AppCompatTextView viewCartText;
    public final AppCompatTextView itemQuantityText;
    public final AppCompatTextView cartPriceText;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public OrderFooterLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private OrderFooterLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.orderingFragmentContainer = (FrameLayout) bindings[1];
        this.viewCartLayout = (ConstraintLayout) bindings[2];
        this.viewCartText = (AppCompatTextView) bindings[3];
        this.itemQuantityText = (AppCompatTextView) bindings[4];
        this.cartPriceText = (AppCompatTextView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
