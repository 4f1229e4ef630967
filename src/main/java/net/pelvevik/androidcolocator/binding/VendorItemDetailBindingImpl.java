/*
 * Binds a vendor item's name, description and price into an overlay card and forwards taps on the
 * card to an ItemListener along with the item and its vendor. The setters store the item, listener
 * or vendor in inherited fields and set dirty bits 0x1, 0x2 and 0x4 respectively. invalidateAll
 * sets 0x8, which also applies the icons, the overlay text colors and the click listener.
 * executeBindings turns these bits into view writes, while handleClick reads the current fields at
 * tap time.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.modules.ordering.model.Money;
import com.allevan.android.goevent.modules.ordering.model.Vendor;
import com.allevan.android.goevent.modules.ordering.model.VendorItem;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.listeners.ItemListener;

public class VendorItemDetailBindingImpl extends VendorItemBinding
        implements ClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, mapBindings fills all six slots from binding tags; slot 0 is the root
     * FrameLayout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    // listeners
    @NonNull
    private final View.OnClickListener clickListener;
    private long dirtyFlags = -1L;

    public VendorItemDetailBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private VendorItemDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppCompatImageView) bindings[2],
                (AppCompatImageView) bindings[1],
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[5]);

        firstIcon.setTag(null);
        secondIcon.setTag(null);

        rootLayout = (FrameLayout) bindings[0];
        rootLayout.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        amountText.setTag(null);

        setRootTag(root);

        // The id 1 is passed back as sourceId to handleClick. Only one clickable view exists, so
        // handleClick ignores it.
        clickListener = new ClickListener(this, 1);

        // Runs after clickListener is assigned, so the full pass that attaches it to rootLayout
        // has a listener to attach.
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
            // Replaces any pending bits with just 0x8; the item text still refreshes because 0x8
            // falls inside the 0x9 mask.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int bindingIndex, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 35, 36 and 33 match the ids each setter passes to notifyPropertyChanged; any other
        // id yields false.
        if (35 == bindingIndex) {
            setVendorItem((VendorItem) variable);
        } else if (36 == bindingIndex)  {
            setCallback((ItemListener) variable);
        } else if (33 == bindingIndex) {
            setVendor((Vendor) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void handleClick(int sourceId, View source) {
        // The fields are read at tap time, so the latest item, vendor and listener are used. Item
        // and vendor may be passed on as null, and with no listener the tap is dropped.
        VendorItem item = mVendorItem;
        Vendor vendor = mVendor;
        ItemListener listener = mOrderHistoryItem;

        if (listener != null) {
            listener.onItemClicked(item, vendor);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    public void setVendor(@Nullable Vendor Vendor) {
        this.mVendor = Vendor;

        synchronized (this) {
            // The vendor bit 0x4 is not tested in executeBindings, so changing the vendor redraws
            // nothing and only affects what handleClick passes.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public void setVendorItem(@Nullable VendorItem VendorItem) {
        this.mVendorItem = VendorItem;

        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    public void setCallback(@Nullable ItemListener callback) {
        this.mOrderHistoryItem = callback;

        synchronized (this) {
            // Bit 0x2 is not tested in executeBindings; the listener is read only in handleClick,
            // so no redraw depends on it.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        VendorItem item = mVendorItem;

        String titleString = null;
        String subtitleString = null;
        String amountString = null;

        // Mask 0x9 covers a new item or a full invalidation. For example, setVendorItem alone
        // leaves 0x1, so this block runs but the 0x8 block below does not.
        if ((dirtyFlags & 0x9L) != 0) {
            Money amount = null;
            if (item != null) {
                amount = item.getPrice();
                subtitleString = item.getDescription();
                titleString = item.getName();
            }

            // The price text is Money.toString of the item's price, or null when there is no item
            // or no price.
            if (amount != null) {
                amountString = amount.toString();
            }
        }

        // Static styling and the click listener are applied only on a full invalidation, such as
        // the one the constructor triggers.
        if ((dirtyFlags & 0x8L) != 0) {
            ImageViewBindings.setIcon(this.firstIcon, "detail_header_overlay");
            ImageViewBindings.setIcon(this.secondIcon, "default_dt");
            this.rootLayout.setOnClickListener(clickListener);
            TextBindingUtils.setTextColor(this.titleText, "overlay_text");
            TextBindingUtils.setTextColor(this.subtitleText, "overlay_text");
            TextBindingUtils.setTextColor(this.amountText, "overlay_text");
        }

        if ((dirtyFlags & 0x9L) != 0) {
            TextAdapter.setText(this.titleText, titleString);
            TextAdapter.setText(this.subtitleText, subtitleString);
            TextAdapter.setText(this.amountText, amountString);
        }
    }
}
