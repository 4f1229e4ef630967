/*
 * Binds a list cell whose only dynamic work is colouring its label from a named colour key. The
 * public constructor maps the view tree into three slots, and the private one takes the views out
 * of those slots and then calls invalidateAll, so the first executeBindings pass applies the
 * colour. dirtyFlags, guarded by this, is the one piece of state shared by invalidateAll,
 * hasPendingBindings and executeBindings.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.TextBindingUtils;

public class ListCellTextBinding extends CellBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    /**
     * Starts at -1, with every bit set, so the binding reports pending work even before
     * invalidateAll narrows it to bit 1.
     */
    private long dirtyFlags = -1;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.tag, 2);
    }

    public ListCellTextBinding(DataBindingComponent parentBindingComponent, View viewRoot) {
        this(parentBindingComponent, viewRoot, ViewDataBinding.mapBindings(parentBindingComponent, viewRoot, 3, sIncludes, sViewsWithIds));
    }

    private ListCellTextBinding(DataBindingComponent parentBindingComponent, View viewRoot, Object[] localizedResources) {
        super(parentBindingComponent, viewRoot, 0, (View) localizedResources[2], (TextView) localizedResources[1]);
        Object obj = localizedResources[0];
        this.rootLayout = (LinearLayout) obj;
        ((LinearLayout) obj).setTag(null);
        this.labelText.setTag(null);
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
        // Reads and clears the flags under the lock, so an invalidateAll that arrives during a
        // pass sets bit 1 again for the next pass instead of being lost.
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((j & 1) != 0) {
            TextBindingUtils.setTextColor(this.labelText, "list_cell_text");
        }
    }
}
