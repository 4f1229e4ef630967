/*
 * Binds a Link's name and description to a single list-row TextView and forwards taps on it to a
 * LinkClickListener. It uses the same dirty bits as the album cell: bit 0 item, bit 1 handler, bit
 * 2 full binding. The item and listener fields come from ItemBindingBase; the setters write them
 * and request a rebind, executeBindings applies them, and handleClick reads them at tap time.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.listeners.LinkClickListener;
import net.pelvevik.androidcolocator.model.Link;

public class ListCellBindingImpl extends ItemBindingBase implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final TextView titleView;
    private long mDirtyFlags = -1L;

    @NonNull
    private final View.OnClickListener clickListener;

    public ListCellBindingImpl(@NonNull DataBindingComponent component, @NonNull View view) {
        // The array has one slot, which the private constructor reads as the title view.
        this(component, view, mapBindings(component, view, 1, sIncludes, sViewsWithIds));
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
            // Sets only the full-binding bit; this also rebinds the item, because executeBindings
            // masks the flags with 5.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object build) {

        switch (variableId) {
            case 17:
                setMediaItem((Link) build);
                return true;
            case 18:
                setClickHandler((LinkClickListener) build);
                return true;
            default:
                return false;
        }

    }

    @Override
    public final void handleClick(int viewId, @Nullable View view) {
        Link item = this.item;
        LinkClickListener listener = this.listener;

        boolean hasListener = false;
        if (listener != null) {
            hasListener = true;
        }
        if (hasListener) {
            listener.onLinkClicked(getRoot().getContext(), item);
        }
    }

    private ListCellBindingImpl(DataBindingComponent component, @NonNull View view, Object[] bindings) {
        // Zero tracked fields, so onFieldChange never has anything to handle.
        super(component, view, 0);

        titleView = (TextView) bindings[0];
        titleView.setTag(null);

        setRootTag(view);
        // Must exist before invalidateAll, because the first full binding attaches it to the title
        // view.
        this.clickListener = new ClickListener(this, 1);

        invalidateAll();
    }

    public void setMediaItem(@Nullable Link item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    public void setClickHandler(LinkClickListener listener) {
        this.listener = listener;
        synchronized (this) {
            // Bit 1 marks the handler, which executeBindings never tests, since handleClick reads the
            // field on each tap.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Snapshot and clear under the lock, so bits set by a setter during binding survive
            // for the next pass.
            this.mDirtyFlags = 0L;
        }
        Link item = this.item;
        String name = null;
        String description = null;

        // bit 0: item changed, bit 2: first binding
        long dirtyFlags1 = dirtyFlags & 5L;
        // A null item leaves name and description null, and both are still written, blanking the
        // row's text and accessibility text.
        if (dirtyFlags1 != 0 && item != null) {
            name = item.getName();
            description = item.getDescription();
        }
        // The listener and title colour do not depend on the item, so they are set only on a full
        // binding.
        if ((dirtyFlags & 4L) != 0) {
            titleView.setOnClickListener(clickListener);

            TextBindingUtils.setTextColor(titleView, "list_cell_title");

        }
        if (dirtyFlags1 != 0) {

            TextAdapter.setText(titleView, name);
            // Passes null where the onboarding bindings pass a button hint.
            TextBindingUtils.setAccessibilityText(titleView, description, null);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
