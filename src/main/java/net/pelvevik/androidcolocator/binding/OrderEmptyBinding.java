/*
 * Binds a header made of an icon and two texts whose contents never change after construction. The
 * public constructor maps the view tree into four slots, all located by binding tag because there
 * are no includes and no id-mapped views. The private constructor hands slots 1 to 3 to
 * HeaderBinding and clears their tags. invalidateAll sets the single dirty bit that
 * executeBindings reads, so each full pass sets the icon by key name and both texts by numeric
 * string id.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.common.ImageViewBindings;
import net.pelvevik.androidcolocator.common.TextBindingUtils;

public class OrderEmptyBinding extends HeaderBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final ConstraintLayout rootLayout;
    /**
     * -1 marks every bit dirty until the constructor's invalidateAll replaces it with 1.
     */
    private long dirtyFlags = -1;

    public OrderEmptyBinding(DataBindingComponent parentBindingComponent, View viewRoot) {
        this(parentBindingComponent, viewRoot, ViewDataBinding.mapBindings(parentBindingComponent, viewRoot, 4, sIncludes, sViewsWithIds));
    }

    private OrderEmptyBinding(DataBindingComponent parentBindingComponent, View viewRoot, Object[] localizedResources) {
        super(parentBindingComponent, viewRoot, 0, (AppCompatImageView) localizedResources[1], (AppCompatTextView) localizedResources[3], (AppCompatTextView) localizedResources[2]);
        this.iconView.setTag(null);
        Object obj = localizedResources[0];
        this.rootLayout = (ConstraintLayout) obj;
        ((ConstraintLayout) obj).setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(viewRoot);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * The field count passed to the base is 0, so no observable field is registered and there is
     * nothing to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object object) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long j;
        // Snapshot and clear under the lock, so only a later invalidateAll schedules another pass
        // that rewrites the icon and both texts.
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((j & 1) != 0) {
            ImageViewBindings.setIcon(this.iconView, "ordering_order_empty_icon");
            TextBindingUtils.setLocalizedText(this.subtitleView, 250032);
            TextBindingUtils.setLocalizedText(this.titleView, 250031);
        }
    }
}
