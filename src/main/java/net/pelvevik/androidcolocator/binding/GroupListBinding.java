/*
 * Binds a group list layout to a ContentGroup. setGroup sets dirty bit 0x1 and requests a rebind.
 * executeBindings then passes the group's item list to ListBindingUtils for the RecyclerView.
 * invalidateAll sets bit 0x2, so mask 0x3 covers both a new group and a full refresh, and a null
 * group hands null items to the list.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.pelvevik.androidcolocator.common.ListBindingUtils;
import net.pelvevik.androidcolocator.orderviewdata.ContentGroup;
import net.pelvevik.androidcolocator.orderviewdata.ContentItem;

/**
 * Data Binding class linking the group list UI elements to a ContentGroup
 */
public class GroupListBinding extends BaseGroupListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Bit 0x1 marks a new group and 0x2 a full refresh; the constructor's invalidateAll replaces
     * the -1 start value with 2.
     */
    private long dirtyFlags = -1;

    public GroupListBinding(DataBindingComponent bindingComponent, View root) {
        // Two views are mapped: index 0 is the root ConstraintLayout and index 1 the RecyclerView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private GroupListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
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
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 40, the group, is accepted; any other id returns false.
        if (40 == variableId) {
            setGroup((ContentGroup) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setGroup(@Nullable ContentGroup group) {
        this.group = group;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this binding never reacts to field changes.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing the bits under the lock means a setGroup during binding is picked
        // up by the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        ContentGroup group = this.group;
        List<ContentItem> groupItems = null;

        // Right after construction the flags are 2, and 2 & 3 is non-zero, so the list is set once
        // with null items even before any group arrives.
        if ((dirtyFlags & 0x3L) != 0) {
            if (group != null) {
                // Take the items from the group
                groupItems = group.getItems();
            }
        }
        if ((0x3L & dirtyFlags) != 0) {
            // Assign values to UI elements
            ListBindingUtils.setItems(this.recyclerView, groupItems);
        }
    }
}
