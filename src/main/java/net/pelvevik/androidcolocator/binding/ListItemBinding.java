/*
 * Binds one show row. setHandler and setListItem store their values, set dirty bits 0x1 and 0x2,
 * and request a rebind. executeBindings then clears the mask under the lock and updates the icon,
 * title and details text from the show and its target schedule item. Bit 0x4, set by invalidateAll
 * from the constructor, applies the row click listener and the text colours. A tap goes through
 * handleClick to the handler, carrying the show's target.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.callback.ClickListener;
import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;
import net.pelvevik.androidcolocator.listeners.ShowClickListener;
import net.pelvevik.androidcolocator.adapters.TextAdapter;
import net.pelvevik.androidcolocator.model.ScheduleItem;
import net.pelvevik.androidcolocator.model.Show;

public class ListItemBinding extends ViewDataBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    private final LinearLayout rootLayout;
    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView subtitleText;

    private final View.OnClickListener clickListener;
    private ShowClickListener handler;
    private Show listItem;

    /**
     * Every bit starts set, so the row counts as pending until invalidateAll narrows the mask to
     * 0x4.
     */
    private long dirtyFlags = -1L;

    public ListItemBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(
                component, root, 4, sIncludes, sViewsWithIds));
    }

    private ListItemBinding(
            DataBindingComponent component,
            View root,
            Object[] bindings
    ) {
        super(component, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[3];
        this.subtitleText.setTag(null);
        setRootTag(root);
        this.clickListener = new ClickListener(this, 1);
        // Runs after every view is assigned and schedules the first pass with the full-refresh
        // bit.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (18 == variableId) {
            setHandler((ShowClickListener) variable);
        } else if (29 == variableId) {
            setListItem((Show) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 is set here, but no update block is keyed to it: the handler is read only at tap
     * time in handleClick.
     */
    public void setHandler(ShowClickListener handler) {
        this.handler = handler;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    public void setListItem(Show listItem) {
        this.listItem = listItem;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Show listItem;
        ScheduleItem listItemTarget = null;
        String title = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        listItem = this.listItem;
        // Mask 0x6 covers an item change or a full refresh. A null show or a null target leaves
        // both target and title null, and those nulls are still passed to the views below.
        if ((dirtyFlags & 0x6L) != 0) {
            listItemTarget = ((listItem) != (null))
                    ? listItem.getTarget()
                    : null;
            title = ((listItemTarget) != (null))
                    ? listItemTarget.getTitle()
                    : null;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            rootLayout.setOnClickListener(clickListener);
            TextBindingUtils.setTextColor(titleText, "list_cell_title");
            TextBindingUtils.setTextColor(subtitleText, "list_cell_text");
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // The icon comes from the target schedule item, while setDetails below receives the
            // whole show together with a null third argument.
            ImageViewBindings.setImage(iconImage, listItemTarget);
            TextAdapter.setText(titleText, title);
            TextBindingUtils.setDetails(subtitleText, listItem, null);
        }
    }

    @Override
    public final void handleClick(int targetClickId, View targetClickView) {
        ShowClickListener handler = this.handler;
        Show listItem = this.listItem;
        // A tap needs both a handler and an item and is dropped otherwise. The target passed on
        // may itself be null.
        if (handler != null && listItem != null) {
            handler.onShowClick(listItem.getTarget());
        }
    }

}
