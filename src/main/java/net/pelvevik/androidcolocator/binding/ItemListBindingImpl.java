/*
 * Pushes a list of items into a RecyclerView through ListBindingUtils.setItems. setItems stores
 * the list and sets bit 0x1, invalidateAll sets bit 0x2, and executeBindings rebinds the list when
 * either bit is set. The layout has one bound view, slot 0 of mapBindings, which is the
 * RecyclerView itself.
 */
package net.pelvevik.androidcolocator.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.common.ListBindingUtils;

import java.util.List;

public class ItemListBindingImpl extends ItemListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view needs lookup by id, so mapBindings fills its single slot from the binding tag alone.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    private long dirtyFlags = -1L;

    public ItemListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ItemListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[0]);

        recyclerView.setTag(null);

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
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int bindingIndex, @Nullable Object variable) {
        boolean variableSet = true;

        // 24 is the id used for items both here and in notifyPropertyChanged; any other id is
        // refused with false.
        if (24 == bindingIndex) {
            setItems((List) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItems(@Nullable List items) {
        this.items = items;

        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are copied and zeroed under the lock, so a setItems call that arrives mid-pass
        // keeps its bit for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        List items = this.items;

        // A null list is handed to ListBindingUtils unchanged.
        if ((dirtyFlags & 0x3L) != 0) {
            ListBindingUtils.setItems(this.recyclerView, items);
        }
    }

}
