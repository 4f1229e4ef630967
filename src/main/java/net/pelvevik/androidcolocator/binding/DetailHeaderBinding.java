/*
 * Binds a detail header layout to a ContentItem. Each setter stores its variable, sets a dirty bit
 * and requests a rebind. executeBindings later takes and clears the bits and pushes the item's
 * title, subtitle, overlay text and logo URL into the views. A full invalidation (bit 0x8) also
 * applies the overlay icon, the text colours and the root click listener. Clicks reach handleClick
 * through ClickListener, which forwards the item's action and the current vendor to the
 * ItemListener. dirtyFlags is guarded by the instance lock in every method that touches it.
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

import com.allevan.android.goevent.modules.ordering.model.Vendor;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.ContentItem;

public class DetailHeaderBinding extends BaseDetailHeaderBinding implements ClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final FrameLayout rootLayout;
    private final View.OnClickListener clickListener;
    /**
     * Bits of pending work: 0x1 item, 0x2 callback, 0x4 vendor, 0x8 everything; the constructor's
     * invalidateAll replaces the -1 start value with 8.
     */
    private long dirtyFlags = -1;

    public DetailHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // Six views are mapped from the layout, and the private constructor reads indices 0 to 5
        // of the returned array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DetailHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the root FrameLayout, 1 the photo, 2 the overlay image, and 3, 4 and 5 the
        // title, subtitle and overlay text; a local field count of 0 matches onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[2]
                , (AppCompatImageView) bindings[1]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[5]
        );
        // The views have been found by mapping, so their layout tags are cleared here.
        this.overlayImage.setTag(null);
        this.photo.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.overlayText.setTag(null);
        setRootTag(root);
        // ClickListener calls back into handleClick on this object and is created with id 1; it is
        // attached to the root only in the full-invalidation branch of executeBindings.
        this.clickListener = new ClickListener(this, 1);
        // Sets bit 0x8 and requests the first bind, so the styling and any item data get applied.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable ids are 38 for item, 36 for callback and 33 for vendor; any other id leaves the
        // binding unchanged and returns false.
        if (38 == variableId) {
            setItem((ContentItem) variable);
        } else if (36 == variableId) {
            setCallback((net.pelvevik.androidcolocator.listeners.ItemListener) variable);
        } else if (33 != variableId) {
            variableSet = false;
        } else {
            setVendor((Vendor) variable);
        }
        return variableSet;
    }

    @Override
    public final void handleClick(int event, View view) {
        Vendor vendor = this.vendor;
        ContentItem item = this.item;
        net.pelvevik.androidcolocator.listeners.ItemListener callback = this.callback;
        // Both booleans are true when the value is non-null, so the listener runs only when
        // callback and item both exist; vendor may be null and is passed as is.
        boolean callbackNull = callback != null;
        boolean itemNull = item != null;
        if (callbackNull && itemNull) {
            callback.onItemClicked(item.getAction(), vendor);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setVendor(@Nullable Vendor vendor) {
        this.vendor = vendor;
        synchronized (this) {
            // The vendor bit is never tested in executeBindings: vendor only matters when
            // handleClick reads it.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public void setCallback(@Nullable net.pelvevik.androidcolocator.listeners.ItemListener callback) {
        this.callback = callback;
        synchronized (this) {
            // Like vendor, the callback is read only at click time, so this bit does not change
            // what executeBindings draws.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    public void setItem(@Nullable ContentItem item) {
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared together under the lock, so a setter that runs during
        // binding marks its change for the next pass rather than losing it.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ContentItem item = this.item;

        String vendorLogoUrl = null;
        String vendorTitle = null;
        String vendorSubtitle = null;
        String vendorOverlayText = null;

        // Mask 0x9 means the item changed or everything was invalidated; for example, after
        // setItem alone the flags are 0x1, so 0x1 & 0x9 is non-zero and the texts update. A null
        // item leaves all four strings null.
        if ((dirtyFlags & 0x9L) != 0) {

            // Take details from item and save locally
            if (item != null) {
                vendorTitle = item.getTitle();
                vendorLogoUrl = item.getLogoUrl();
                vendorSubtitle = item.getSubtitle();
                vendorOverlayText = item.getOverlayText();
            }
        }

        // MAIN HEADER UI DATABINDING
        if ((dirtyFlags & 0x8L) != 0) {

            ImageViewBindings.setIcon(this.overlayImage, "detail_header_overlay");
            this.rootLayout.setOnClickListener(this.clickListener);
            TextBindingUtils.setTextColor(this.titleText, "overlay_text");
            TextBindingUtils.setTextColor(this.subtitleText, "overlay_text");
            TextBindingUtils.setTextColor(this.overlayText, "overlay_text");
        }
        // Applies the same 0x9 mask as the extraction step above, so the photo and texts are set
        // from the strings just read, or to null when there is no item.
        if ((dirtyFlags & 0x9L) != 0) {

            // Assign text to relevant UI elements
            ImageViewBindings.loadImage(this.photo, vendorLogoUrl);
            TextAdapter.setText(this.titleText, vendorTitle);
            TextAdapter.setText(this.subtitleText, vendorSubtitle);
            TextAdapter.setText(this.overlayText, vendorOverlayText);
        }
    }
}
