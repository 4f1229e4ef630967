/*
 * Binds a placeholder list screen to a VendorItemListModel. setListModel stores the model, sets
 * bit 0x1 and requests a rebind. executeBindings clears the mask under the lock and gives the
 * model's items to the placeholder RecyclerView. The constructor's invalidateAll sets bit 0x4, so
 * the first pass runs even if no model has been set, and it then passes a null list.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.summerfest.R;

import java.util.List;

import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.VendorItem2;
import net.pelvevik.androidcolocator.orderviewdata.VendorItemListModel;

public class ShimmerListBinding extends ShimmerListBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The stateful view and the shimmer container are found by id in slots 2 and 3. Slot 0 is
        // the root and slot 1 the list, both found through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.stateful_view, 2);
        sViewsWithIds.put(R.id.shimmer_view_container, 3);
    }

    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1L;

    public ShimmerListBinding(DataBindingComponent component, View root) {
        this(component, root, ViewDataBinding.mapBindings(
                component, root, 4, sIncludes, sViewsWithIds));
    }

    private ShimmerListBinding(
            DataBindingComponent component,
            View root,
            Object[] bindings
    ) {
        // The parent receives the shimmer container, the stateful view and the list. Only the list
        // and the root have their tags cleared here.
        super(component, root, 0, (ShimmerFrameLayout) bindings[3], (StatefulView) bindings[2], (RecyclerView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.placeholderList.setTag(null);
        setRootTag(root);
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
            // The full-refresh bit. Together with 0x1 it forms the 0x5 mask that executeBindings
            // tests.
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
        // 45 and 41 are the binding variable ids. An unknown id returns false so the caller knows
        // the variable is not part of this layout.
        if (45 == variableId) {
            setListModel((VendorItemListModel) variable);
        } else if (41 == variableId) {
            setPlaceholderItems((List) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setListModel(VendorItemListModel listModel) {
        this.listModel = listModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    // Not used by any binding expression, so no rebind is requested.
    public void setPlaceholderItems(List placeholderItems) {
        this.placeholderItems = placeholderItems;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        VendorItemListModel listModel;
        List<VendorItem2> listModelItems = null;
        // The mask is taken and zeroed under the lock, so a model set during this pass raises bit
        // 0x1 again and brings another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        listModel = this.listModel;
        // A null model means a null item list. For example, after only invalidateAll the mask is
        // 0x4, 0x4 & 0x5 is non-zero, and setItems receives null.
        if ((dirtyFlags & 0x5L) != 0) {
            listModelItems = ((listModel) != (null))
                    ? listModel.getItems()
                    : null;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            ListBindingUtils.setItems(placeholderList, listModelItems);
        }
    }

}
