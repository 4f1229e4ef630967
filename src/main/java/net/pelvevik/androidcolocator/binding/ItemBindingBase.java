/*
 * Base for a binding that pairs one Link with a LinkClickListener. It declares only those two
 * protected fields and passes the binding arguments to ViewDataBinding unchanged.
 */
package net.pelvevik.androidcolocator.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import net.pelvevik.androidcolocator.listeners.LinkClickListener;
import net.pelvevik.androidcolocator.model.Link;

public abstract class ItemBindingBase extends ViewDataBinding {
    protected Link item;

    protected LinkClickListener listener;

    protected ItemBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

}
