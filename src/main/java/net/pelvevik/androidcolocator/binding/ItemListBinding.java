/*
 * Base data binding for a layout made of a single RecyclerView; it holds that view plus a raw,
 * untyped items list that subclasses bind into it.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    @Bindable
    protected List items;

    protected ItemListBinding(@NonNull Object bindingComponent, @NonNull View root,
                              int localFieldCount, @NonNull RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);

        this.recyclerView = recyclerView;
    }
}
