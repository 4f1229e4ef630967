/*
 * Abstract base for a data-binding class over a group list layout: it keeps the RecyclerView
 * handed in by a subclass and a ContentGroup field that the subclass's setGroup assigns.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.pelvevik.androidcolocator.orderviewdata.ContentGroup;

public abstract class BaseGroupListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    protected ContentGroup group;

    protected BaseGroupListBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView recycler) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recycler;
    }

    public abstract void setGroup(@Nullable ContentGroup group);
}
