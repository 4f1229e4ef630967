/*
 * Binds a list cell to a Schedule. The cell shows the scheduled artist's image and title plus a
 * schedule text, and a tap asks the selection listener to open ArtistDetailFragment for that
 * artist. setItemState and setSelectionListener store their value, set bits 0x1 and 0x2, and
 * request a rebind; invalidateAll sets 0x4. executeBindings refreshes the views when 0x1 or 0x4 is
 * set, while a tap reads the current schedule and listener at click time.
 */
package net.pelvevik.androidcolocator.binding;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.artist.ArtistDetailFragment;
import net.pelvevik.androidcolocator.listeners.ItemSelectionListener;
import net.pelvevik.androidcolocator.model.Artist2;
import net.pelvevik.androidcolocator.model.Schedule;

public class ListCellBinding extends ListCellBindingBase implements ClickListener.ClickHandler {
    private final View.OnClickListener itemClickListener;

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because the four views come from binding tags at indexes 0 to 3 rather than from id
     * lookups.
     */
    private static final SparseIntArray viewsWithIds = null;
    private final ImageView icon;
    private final LinearLayout rootLayout;
    private final TextView textView;
    private final TextView titleView;
    /**
     * Starts with all bits set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long dirtyFlags = -1L;

    public ListCellBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L)
                return true;
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits; the 0x5 mask still rebinds the schedule views because it
            // includes 0x4.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The ids 18 and 26 are the ones the two setters pass to notifyPropertyChanged; any other
        // id returns false.
        switch (variableId) {
            case 18:
                setSelectionListener((ItemSelectionListener) variable);
                return true;
            case 26:
                setItemState((Schedule) variable);
                return true;
        }
        return false;
    }

    @Override
    public final void handleClick(int sourceId, View view) {
        // Returns without navigating if the listener is null, the schedule is null, or the
        // schedule has no artist.
        Schedule schedule = this.schedule;
        ItemSelectionListener isel = this.selectionListener;
        boolean dataBindingTrue = ((isel != null) ? true : false);
        if (dataBindingTrue)
            if ((schedule != null ? true : false)) {
                Artist2 dataItem = schedule.getArtist();
                boolean dataBindingTrue2 = ((dataItem == null) ? false : true);
                if (dataBindingTrue2) {
                    // The artist id is stored in a Bundle under a fixed key, and the fragment
                    // class and this Bundle are handed to the listener.
                    Bundle args = new Bundle();
                    args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", dataItem.getId());
                    isel.onFragmentSelected(ArtistDetailFragment.class, args);
                }
            }
    }

    public void setSelectionListener(ItemSelectionListener isel) {
        this.selectionListener = isel;
        synchronized (this) {
            // No mask in executeBindings tests bit 0x2, because the listener is read only in
            // handleClick. The bit still keeps hasPendingBindings true until the next pass.
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public void setItemState(Schedule schedule) {
        this.schedule = schedule;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Schedule schedule = this.schedule;
        String artistTitle = null;
        // 0x5 is the schedule bit 0x1 plus the full rebind 0x4. setSelectionListener alone gives
        // 0x2 & 0x5 = 0, so no view is rebound.
        long dirtyFlags0 = dirtyFlags & 0x5L;
        Artist2 artist = null;
        if (dirtyFlags0 != 0) {
            // A null schedule, or a schedule without an artist, leaves artist and artistTitle
            // null; the binders below still receive those nulls rather than being skipped.
            if (schedule != null)
                artist = schedule.getArtist();

            if (artist != null)
                artistTitle = artist.getTitle();
        }
        // Bit 0x4 is only set by invalidateAll(): one-time setup of listener and styles
        if ((dirtyFlags & 0x4L) != 0) {
            this.rootLayout.setOnClickListener(this.itemClickListener);
            TextBindingUtils.setTextColor(this.titleView, "list_cell_title");
            TextBindingUtils.setTextColor(this.textView, "list_cell_text");
        }
        if (dirtyFlags0 != 0) {
            ImageViewBindings.setDetailImage(this.icon, artist);
            TextAdapter.setText(this.titleView, artistTitle);
            // The schedule itself is passed, so it may be null here, together with a boxed false
            // as the third argument.
            TextBindingUtils.setScheduleText(this.textView, schedule, Boolean.valueOf(false));
        }
    }

    private ListCellBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No views go to the base class; all four are kept in private fields here.
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.textView = (TextView) bindings[3];
        this.textView.setTag(null);
        setRootTag(root);
        // Source id 1 reaches handleClick as sourceId, which the handler does not read.
        this.itemClickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding watches no observable fields, so field changes never mark anything dirty.
        return false;
    }
}
